/*
 * Text-change callback that stores the raw current-amount text, which is parsed only on save.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class ObjectiveCurrentUpdate(
    private val current: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        current.value = it
    }
}
