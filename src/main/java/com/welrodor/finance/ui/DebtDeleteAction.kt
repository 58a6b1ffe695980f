/*
 * Deletes the captured debt by id inside a launched coroutine, then calls onRefresh after that
 * delete call returns.
 */
package com.welrodor.finance.ui

import com.welrodor.finance.data.DebtItem
import com.welrodor.finance.data.FinanceApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DebtDeleteAction(private val scope: CoroutineScope, private val api: FinanceApi, private val item: DebtItem, private val onRefresh: () -> Unit) : () -> Unit { override fun invoke() { scope.launch { api.deleteDebt(item.id); onRefresh() } } }
