/*
 * Zero-argument function object whose invocation does nothing and returns Unit.
 */
package com.welrodor.finance.widget

private object NoOpAction : () -> Unit {
    override fun invoke() {}
}
