/*
 * Stores each edited quantity string in its state unparsed, replacing the previous value.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class PositionDialogQtyLambda(
    private val qtyState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        qtyState.value = it
    }
}
