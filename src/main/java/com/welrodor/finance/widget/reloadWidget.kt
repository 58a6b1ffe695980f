/*
 * Private wrapper that passes its seven arguments, in the same order, straight to reload and
 * returns whatever reload returns, adding no logic of its own.
 */
package com.welrodor.finance.widget

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.SessionStore
import com.welrodor.finance.data.WidgetConfig
import com.welrodor.finance.data.WidgetSnapshot
import kotlinx.coroutines.CoroutineScope

@Suppress("UnusedPrivateMember")
private fun reloadWidget(
    store: SessionStore,
    scope: CoroutineScope,
    api: FinanceApi,
    config: WidgetConfig,
    activity: WidgetDetailActivity,
    loading: MutableState<Boolean>,
    snap: MutableState<WidgetSnapshot?>,
) = reload(store, scope, api, config, activity, loading, snap)
