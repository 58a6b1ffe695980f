/*
 * Saves a position through the API, then clears the editing state and starts a refresh, in that
 * order, so a failing upsert leaves the editor open and skips the refresh.
 */
package com.welrodor.finance.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.PositionItem

import kotlinx.coroutines.CoroutineScope

internal suspend fun savePosition(
    api: FinanceApi,
    existing: PositionItem?,
    envId: String,
    ticker: String,
    name: String,
    qty: Double,
    pru: Double,
    recordTx: Boolean,
    editingPos: MutableState<Pair<String, PositionItem?>?>,
    scope: CoroutineScope,
    onRefresh: suspend () -> Unit,
    ctx: Context,
    refreshing: MutableState<Boolean>
) {
    // With no existing position, the id sent is an empty string.
    api.upsertPosition(existing?.id ?: "", envId, ticker, name, qty, pru, recordTx)
    editingPos.value = null
    scope.triggerRefresh(onRefresh, ctx, refreshing)
}
