/*
 * Stores the raw amount text unparsed; BudgetAddAction converts it to a number.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class BudgetAmountChange(private val amt: MutableState<String>) : (String) -> Unit { override fun invoke(it: String) { amt.value = it } }
