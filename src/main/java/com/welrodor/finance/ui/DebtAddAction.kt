/*
 * Saves a debt from the text fields through upsertDebt with an empty id, then clears showAdd and
 * runs onRefresh.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.FinanceApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Unparsable remaining falls back to principal, so principal "1000" with remaining "" gives r =
 * 1000; a bad monthly value gives 0.0, and nothing saves without a non-blank name and p > 0.
 */
internal class DebtAddAction(private val scope: CoroutineScope, private val principal: MutableState<String>, private val remaining: MutableState<String>, private val monthly: MutableState<String>, private val name: MutableState<String>, private val api: FinanceApi, private val onRefresh: () -> Unit, private val lender: MutableState<String>, private val showAdd: MutableState<Boolean>) : () -> Unit { override fun invoke() { val p = principal.value.replace(',', '.').toDoubleOrNull() ?: 0.0; val r = remaining.value.replace(',', '.').toDoubleOrNull() ?: p; val m = monthly.value.replace(',', '.').toDoubleOrNull() ?: 0.0; if (name.value.isNotBlank() && p > 0.0) scope.launch { api.upsertDebt("", name.value, lender.value, p, r, m); showAdd.value = false; onRefresh() } } }
