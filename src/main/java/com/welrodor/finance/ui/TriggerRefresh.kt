/*
 * Runs a refresh on the scope with the refreshing flag on; a failure is shown as a Toast.
 */
package com.welrodor.finance.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.triggerRefresh(onRefresh: suspend () -> Unit, ctx: Context, refreshing: MutableState<Boolean>) {
    launch {
        refreshing.value = true
        try {
            onRefresh()
        } catch (e: Exception) {
            Toast.makeText(ctx, e.message ?: "Actualisation impossible", Toast.LENGTH_SHORT).show()
        } finally {
            refreshing.value = false
        }
    }
}
