/*
 * Creates an envelope through the API and, once that call returns, clears showAddEnv and starts a
 * refresh.
 */
package com.welrodor.finance.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.FinanceApi
import kotlinx.coroutines.CoroutineScope

internal suspend fun addEnvelope(api: FinanceApi, name: String, type: String, mode: String, inst: String, manualVal: Double, showAddEnv: MutableState<Boolean>, scope: CoroutineScope, onRefresh: suspend () -> Unit, ctx: Context, refreshing: MutableState<Boolean>) {
    try {
        // An empty id creates a new envelope
        api.upsertEnvelope("", name, type, mode, inst, manualVal)
        // Reached only when upsertEnvelope returns normally; if it throws, showAddEnv stays true,
        // no refresh is triggered and the failure is shown.
        showAddEnv.value = false
        scope.triggerRefresh(onRefresh, ctx, refreshing)
    } catch (e: Exception) {
        showFailure(ctx, e)
    }
}
