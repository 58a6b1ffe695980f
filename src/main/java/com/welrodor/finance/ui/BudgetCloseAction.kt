/*
 * Sets showAdd to false only; no entry is sent or refreshed.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class BudgetCloseAction(private val showAdd: MutableState<Boolean>) : () -> Unit { override fun invoke() { showAdd.value = false } }
