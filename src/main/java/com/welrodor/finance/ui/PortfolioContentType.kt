/*
 * Adapts an item mapper into an index-to-content-type function, where null is allowed.
 */
package com.welrodor.finance.ui

class PortfolioContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>
) : (Int) -> Any? {
  override fun invoke(i: Int): Any? = contentType(items[i])
}
