/*
 * Text-field callback that keeps the raw text in editDcaAmt; SaveProfile parses it only when
 * saving.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class EditDcaAmtChange(private val editDcaAmt: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { editDcaAmt.value = it }
}
