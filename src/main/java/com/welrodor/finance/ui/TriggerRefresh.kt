/*
 * Runs a refresh on the scope with the refreshing flag on; a failure is shown as a Toast.
 */
package com.welrodor.finance.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.triggerRefresh(onRefresh: suspend () -> Unit, ctx: Context, refreshing: MutableState<Boolean>) {
    launch {
        refreshing.value = true
        try {
            onRefresh()
        } catch (e: Exception) {
            showFailure(ctx, e)
        } finally {
            refreshing.value = false
        }
    }
}

/** Shows a failure as a Toast, unless it is the coroutine's own cancellation. */
internal fun showFailure(ctx: Context, e: Exception) {
    if (e !is CancellationException) Toast.makeText(ctx, e.message ?: "Action impossible", Toast.LENGTH_SHORT).show()
}
