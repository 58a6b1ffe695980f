/*
 * Index-based adapter that calls contentType on items[index], and the result may be null.
 */
package com.welrodor.finance.widget

private class ItemContentTypeLambda<T : Any>(private val contentType: (T) -> Any?, private val items: List<T>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
