/*
 * Sends a budget entry dated today from the text fields through the API, then clears showAdd and
 * runs onRefresh.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.FinanceApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * "12,5" parses as 12.5 and bad text becomes 0.0, so nothing is sent unless the category is
 * non-blank and the amount is positive.
 */
internal class BudgetAddAction(private val scope: CoroutineScope, private val amt: MutableState<String>, private val cat: MutableState<String>, private val api: FinanceApi, private val today: String, private val onRefresh: () -> Unit, private val note: MutableState<String>, private val showAdd: MutableState<Boolean>) : () -> Unit { override fun invoke() { val amount = amt.value.replace(',', '.').toDoubleOrNull() ?: 0.0; if (cat.value.isNotBlank() && amount > 0.0) scope.launch { api.addBudget(today, cat.value, amount, note.value); showAdd.value = false; onRefresh() } } }
