/*
 * Writes every pru text edit straight into its state without parsing or validation.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class PositionDialogPruLambda(
    private val pruState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        pruState.value = it
    }
}
