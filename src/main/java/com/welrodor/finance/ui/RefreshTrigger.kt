/*
 * Callback that, when invoked, calls triggerRefresh on the captured coroutine scope with the
 * stored refresh action, context and refreshing flag.
 */
package com.welrodor.finance.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RefreshTrigger(private val scope: CoroutineScope, private val onRefresh: suspend () -> Unit, private val ctx: Context, private val refreshing: MutableState<Boolean>) : () -> Unit { override fun invoke() { scope.triggerRefresh(onRefresh, ctx, refreshing) } }
