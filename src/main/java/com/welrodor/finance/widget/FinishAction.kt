/*
 * Zero-argument function object that finishes the given activity when invoked.
 */
package com.welrodor.finance.widget

@Suppress("UnusedPrivateMember")
private class FinishAction(private val activity: WidgetDetailActivity) : () -> Unit {
    override fun invoke() = activity.finish()
}
