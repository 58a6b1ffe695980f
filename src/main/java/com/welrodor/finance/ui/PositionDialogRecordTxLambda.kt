/*
 * Writes each received boolean into recordTxState, so the latest value always replaces the earlier
 * one.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class PositionDialogRecordTxLambda(private val recordTxState: MutableState<Boolean>) :
    (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        recordTxState.value = checked
    }
}
