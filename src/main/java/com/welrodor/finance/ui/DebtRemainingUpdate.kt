/*
 * Text-change callback that stores the raw remaining-amount text unparsed in its held state.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class DebtRemainingUpdate(
    private val remaining: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        remaining.value = it
    }
}
