/*
 * Adapts an item-to-key function into an index-to-key function over items.
 */
package com.welrodor.finance.ui

class PortfolioItemKey(
  private val key: (Any?) -> Any,
  private val items: List<Any?>
) : (Int) -> Any {
  /**
   * The key function must return non-null for every item.
   */
  override fun invoke(i: Int) = key(items[i])
}
