/*
 * Shows a full-screen detail view with the widget's card (WidgetDetailActivityOnCreateContent),
 * read from one widget snapshot held in composition state. The snapshot starts as the API's
 * cached copy. reload replaces it once on first composition, and it also re-renders the
 * home-screen widgets. A second effect runs on each new snapshot, fetches the rows' logos and
 * fills a ticker-keyed map that the card reads. Tapping outside the card finishes the activity.
 */
package com.welrodor.finance.widget

import android.graphics.Bitmap
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.SessionStore
import com.welrodor.finance.data.WidgetConfig
import com.welrodor.finance.data.WidgetSnapshot
import com.welrodor.finance.ui.FolioSurface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun WidgetDetailContent(
    activity: WidgetDetailActivity,
    store: SessionStore,
    api: FinanceApi,
) {
    // This scope belongs to the composition, so reloads launched through it are cancelled when the
    // content leaves the screen.
    val scope = rememberCoroutineScope()
    // The config is read once and kept for the composition's lifetime, so a stored config change
    // shows up only after the content is recreated.
    val config = remember { store.getWidgetConfig() }
    // Seeding the state from the cache lets panels show data before the network answers; it stays
    // null when nothing is cached.
    val snapshot = remember { mutableStateOf(api.getCachedWidgetSnapshot()) }
    val loading = remember { mutableStateOf(false) }
    // Values are nullable, so a ticker whose fetch gave null is still recorded as tried, and the
    // containsKey check skips it afterwards.
    val logoCache = remember { mutableStateMapOf<String, Bitmap?>() }
    
    // A Unit key runs this once on entering composition, not on each recomposition.
    LaunchedEffect(Unit) {
        reload(store, scope, api, config, activity, loading, snapshot)
    }
    
    // Loads the logos of the snapshot's rows once per snapshot and caches them by ticker.
    LaunchedEffect(snapshot.value) {
        // Keyed on the snapshot, so a new snapshot cancels an unfinished logo loop and restarts
        // it, with tickers already in the map skipped.
        loadLogos(snapshot, logoCache, api)
    }
    
    // The padding sits after clickable, so the 18dp margin around the card also counts as an
    // outside tap.
    Box(
        modifier = Modifier
            .fillMaxSize()
            // Tapping outside the card closes the detail view.
            .clickable(onClick = { activity.finish() })
            .padding(18.dp),
        contentAlignment = Alignment.Center,
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    enabled = false,
                    onClick = {},
                ),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = FolioSurface),
        ) {
            WidgetDetailActivityOnCreateContent(config, activity, snapshot, logoCache, loading, store, scope, api)(this)
        }
    }
}

/**
 * Reading the state's value here subscribes the calling composable to changes of the loading flag.
 */
private fun loadingValue(state: MutableState<Boolean>): Boolean = state.value

/**
 * Fetches a fresh snapshot for the configured scope, shows it in the detail view and pushes it to
 * the home-screen widgets.
 */
internal fun reload(
    store: SessionStore,
    scope: CoroutineScope,
    api: FinanceApi,
    config: WidgetConfig,
    activity: WidgetDetailActivity,
    loading: MutableState<Boolean>,
    snapshotState: MutableState<WidgetSnapshot?>,
) {
    // Without a token no request is made and the loading flag is left untouched.
    if (store.token == null) return
    scope.launch {
        // The flag is set inside the coroutine, so it changes only once the launch actually runs.
        loading.value = true
        try {
            val fresh = api.fetchWidgetSnapshot(config.scope)
            snapshotState.value = fresh
            // The view's state is already updated before this runs, so if rendering throws, the
            // detail view still shows the new snapshot.
            FinanceWidgetUpdater.renderAll(activity, fresh, config)
        } catch (_: Exception) {
            // Keep the last successful widget snapshot visible in the detail view.
        } finally {
            // Runs on success, failure and cancellation alike, so the spinner cannot stay on after
            // a request ends.
            loading.value = false
        }
    }
}
