/*
 * Copies each new text value into the shared name state, replacing the previous value.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class PositionDialogNameLambda(
    private val nameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        nameState.value = it
    }
}
