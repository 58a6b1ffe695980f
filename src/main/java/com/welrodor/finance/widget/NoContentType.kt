/*
 * Function object that ignores its argument and always returns null.
 */
package com.welrodor.finance.widget

private object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
