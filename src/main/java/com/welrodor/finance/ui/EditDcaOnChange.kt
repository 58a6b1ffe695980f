/*
 * Switch callback that stores the new value in editDcaOn, which SaveProfile copies into
 * dcaEnabled.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class EditDcaOnChange(private val editDcaOn: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) { editDcaOn.value = it }
}
