/*
 * Click handler that launches a coroutine in the given scope to delete this objective by its id,
 * then asks for a refresh.
 */
package com.welrodor.finance.ui

import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.ObjectiveItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ObjectiveDeleteAction(
    private val scope: CoroutineScope,
    private val api: FinanceApi,
    private val obj: ObjectiveItem,
    private val onRefresh: () -> Unit
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            api.deleteObjective(obj.id)
            // Runs only after deleteObjective returns; if that call throws, no refresh happens.
            onRefresh()
        }
    }
}
