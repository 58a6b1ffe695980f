/*
 * Text-field callback that stores each edit in editName, which SaveProfile later sends as the
 * name.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class EditNameChange(private val editName: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { editName.value = it }
}
