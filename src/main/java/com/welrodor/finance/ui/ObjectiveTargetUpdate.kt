/*
 * Text-change callback that stores the raw target text, which is parsed only on save.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class ObjectiveTargetUpdate(
    private val target: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        target.value = it
    }
}
