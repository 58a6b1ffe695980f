/*
 * Deletes the captured budget item by id inside a launched coroutine, and calls onRefresh only
 * after that delete call returns.
 */
package com.welrodor.finance.ui

import com.welrodor.finance.data.BudgetItem
import com.welrodor.finance.data.FinanceApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BudgetDeleteAction(private val scope: CoroutineScope, private val api: FinanceApi, private val item: BudgetItem, private val onRefresh: () -> Unit) : () -> Unit { override fun invoke() { scope.launch { api.deleteBudget(item.id); onRefresh() } } }
