/*
 * Copies each new text value straight into the category state, unvalidated.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class BudgetCategoryChange(private val cat: MutableState<String>) : (String) -> Unit { override fun invoke(it: String) { cat.value = it } }
