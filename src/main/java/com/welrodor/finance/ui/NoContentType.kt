/*
 * Shared singleton matching the (Any?) -> Any? mapper shape that PortfolioContentType accepts.
 */
package com.welrodor.finance.ui

// Yields no value for any item.
object NoContentType : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
