/*
 * Writes each new text into the note state, which BudgetAddAction sends unchanged.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class BudgetNoteChange(private val note: MutableState<String>) : (String) -> Unit { override fun invoke(it: String) { note.value = it } }
