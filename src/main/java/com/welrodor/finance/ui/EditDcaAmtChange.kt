/*
 * Text-field callback that keeps the raw text in editDcaAmt; SaveProfile parses it only when
 * saving.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class EditDcaAmtChange(private val editDcaAmt: MutableState<String>) : Lambda<Unit>(1),
    (String) -> Unit {
    override fun invoke(it: String): Unit = run { editDcaAmt.value = it }
}
