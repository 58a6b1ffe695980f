/*
 * Text-change callback that copies each edited string into the held lender state.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class DebtLenderUpdate(
    private val lender: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        lender.value = it
    }
}
