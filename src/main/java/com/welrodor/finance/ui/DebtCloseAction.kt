/*
 * Sets showAdd to false only, with no save or refresh.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class DebtCloseAction(private val showAdd: MutableState<Boolean>) : () -> Unit { override fun invoke() { showAdd.value = false } }
