/*
 * Save handler for the add-objective form: it parses the target and current amount strings, and if
 * the name is set and the target is positive, it launches an upsert, then hides the form and
 * refreshes.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.FinanceApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ObjectiveSaveAction(
    private val scope: CoroutineScope,
    private val target: MutableState<String>,
    private val current: MutableState<String>,
    private val name: MutableState<String>,
    private val api: FinanceApi,
    private val onRefresh: () -> Unit,
    private val deadline: MutableState<String>,
    private val showAdd: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Accept a comma as decimal separator
        val t = target.value.replace(',', '.').toDoubleOrNull() ?: 0.0
        // Text that still fails to parse, such as "abc", becomes 0.0 rather than an error.
        val c = current.value.replace(',', '.').toDoubleOrNull() ?: 0.0
        // A blank name, or a target that parses to zero or below, makes the call do nothing at
        // all.
        if (name.value.isNotBlank() && t > 0) scope.launch {
            api.upsertObjective(
                "",
                name.value,
                t,
                c,
                deadline.value
            )
            showAdd.value = false
            onRefresh()
        }
    }
}
