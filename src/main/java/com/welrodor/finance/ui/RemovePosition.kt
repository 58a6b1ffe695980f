/*
 * Deletes the edited position through the API, then clears the editing state and starts a refresh;
 * if deletePosition throws, neither later step runs.
 */
package com.welrodor.finance.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.PositionItem

import kotlinx.coroutines.CoroutineScope

internal suspend fun removePosition(
    api: FinanceApi,
    existing: PositionItem,
    editingPos: MutableState<Pair<String, PositionItem?>?>,
    scope: CoroutineScope,
    onRefresh: suspend () -> Unit,
    ctx: Context,
    refreshing: MutableState<Boolean>
) {
    api.deletePosition(existing.id)
    editingPos.value = null
    scope.triggerRefresh(onRefresh, ctx, refreshing)
}
