/*
 * Shows a full-screen detail view with five stacked strip panels, all read from one widget
 * snapshot held in composition state. The snapshot starts as the API's cached copy. reload
 * replaces it once on first composition and again whenever the refresh button is tapped, and it
 * also re-renders the home-screen widgets. A second effect runs on each new snapshot, fetches
 * every strip's logos and fills a URL-keyed map that all panels read. Tapping outside the card
 * finishes the activity.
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
import com.welrodor.finance.ui.XaelNavy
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
    val snapshot = remember { mutableStateOf(api.cachedWidgetSnapshot) }
    val loading = remember { mutableStateOf(false) }
    // Values are nullable, so a URL whose fetch gave null is still recorded as tried, and the
    // containsKey check skips it afterwards.
    val logoCache = remember { mutableStateMapOf<String, Bitmap?>() }
    
    // A Unit key runs this once on entering composition, not on each recomposition.
    LaunchedEffect(Unit) {
        reload(store, scope, api, config, activity, loading, snapshot)
    }
    
    // Loads the logos of every strip once per snapshot and caches them by URL.
    LaunchedEffect(snapshot.value) {
        // Keyed on the snapshot, so a new snapshot cancels an unfinished logo loop and restarts
        // it, with URLs already in the map skipped.
        val value = snapshot.value ?: return@LaunchedEffect
        // The accent constants serve here only as tags to pick each strip's item list; the else
        // branch is never taken for these five.
        for (accent in listOf(WidgetConstants.EMERALD, WidgetConstants.AMBER, WidgetConstants.SKY, WidgetConstants.ROSE, WidgetConstants.VIOLET)) {
            val items = when (accent) {
                WidgetConstants.EMERALD -> value.widgetHome.stripItems
                WidgetConstants.AMBER -> value.cashFlowCarousel
                WidgetConstants.SKY -> value.sideSlide
                WidgetConstants.ROSE -> value.goldStrip
                WidgetConstants.VIOLET -> value.budgetStrip
                else -> continue
            }
            for (item in items) {
                // Null or blank logo URLs are skipped.
                val url = item.logoUrl?.takeIf { it.isNotBlank() } ?: continue
                if (logoCache.containsKey(url)) continue
                // Logos are fetched one after another, and each write to the state map recomposes
                // the panels that read it.
                logoCache.set(url, api.fetchLogo(url))
            }
        }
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
            colors = CardDefaults.cardColors(containerColor = XaelNavy),
        ) {
            androidx.compose.foundation.layout.Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Because elvis binds tighter than &&, the loading expression is true only when
                // the flag is set and either there is no snapshot or the snapshot's own loading
                // field is true. For example, with the flag on and a snapshot whose loading is
                // false, the panel keeps its old data instead of showing a spinner. This is the
                // only panel with a header action, which starts the same reload as first
                // composition.
                WidgetStripPanel(
                    title = "Todo for today",
                    subtitle = config.scopeLabel,
                    loading = loadingValue(loading) && snapshot.value == null || loadingValue(loading) && snapshot.value?.loading ?: false,
                    error = snapshot.value?.error,
                    items = snapshot.value?.widgetHome?.stripItems.orEmpty(),
                    logoCache = logoCache,
                    accentColor = WidgetConstants.EMERALD,
                    maxItems = WidgetConstants.STRIP_SLOT_COUNT,
                    modifier = Modifier,
                    headerAction = WidgetActionButton(
                        label = "\u21bb",
                        description = "Refresh todo",
                        onClick = { reload(store, scope, api, config, activity, loading, snapshot) },
                    ),
                    onLaunchSection = { section -> openSection(store, activity, section) },
                )
                // Falls back to the fixed subtitle when the snapshot has no cash flow data.
                WidgetStripPanel(
                    title = "Cashflow",
                    subtitle = snapshot.value?.cashFlowData?.title ?: "Next 7 days",
                    loading = loadingValue(loading) && snapshot.value == null || loadingValue(loading) && snapshot.value?.loading ?: false,
                    error = snapshot.value?.error,
                    items = snapshot.value?.cashFlowCarousel.orEmpty(),
                    logoCache = logoCache,
                    accentColor = WidgetConstants.AMBER,
                    maxItems = WidgetConstants.STRIP_SLOT_COUNT,
                    modifier = Modifier,
                    onLaunchSection = { section -> openSection(store, activity, section) },
                )
                // Title and subtitle both come from sideSlideData, each with its own fallback.
                WidgetStripPanel(
                    title = snapshot.value?.sideSlideData?.label ?: "Bill panel",
                    subtitle = snapshot.value?.sideSlideData?.title ?: "Credit cards",
                    loading = loadingValue(loading) && snapshot.value == null || loadingValue(loading) && snapshot.value?.loading ?: false,
                    error = snapshot.value?.error,
                    items = snapshot.value?.sideSlide.orEmpty(),
                    logoCache = logoCache,
                    accentColor = WidgetConstants.SKY,
                    maxItems = WidgetConstants.STRIP_SLOT_COUNT,
                    modifier = Modifier,
                    onLaunchSection = { section -> openSection(store, activity, section) },
                )
                WidgetStripPanel(
                    title = "Gold holdings",
                    subtitle = "Live metal rates",
                    loading = loadingValue(loading) && snapshot.value == null || loadingValue(loading) && snapshot.value?.loading ?: false,
                    error = snapshot.value?.error,
                    items = snapshot.value?.goldStrip.orEmpty(),
                    logoCache = logoCache,
                    accentColor = WidgetConstants.ROSE,
                    maxItems = WidgetConstants.STRIP_SLOT_COUNT,
                    modifier = Modifier,
                    onLaunchSection = { section -> openSection(store, activity, section) },
                )
                WidgetStripPanel(
                    title = "Budgets",
                    subtitle = "Category limits",
                    loading = loadingValue(loading) && snapshot.value == null || loadingValue(loading) && snapshot.value?.loading ?: false,
                    error = snapshot.value?.error,
                    items = snapshot.value?.budgetStrip.orEmpty(),
                    logoCache = logoCache,
                    accentColor = WidgetConstants.VIOLET,
                    maxItems = WidgetConstants.STRIP_SLOT_COUNT,
                    modifier = Modifier,
                    onLaunchSection = { section -> openSection(store, activity, section) },
                )
            }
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
private fun reload(
    store: SessionStore,
    scope: CoroutineScope,
    api: FinanceApi,
    config: WidgetConfig,
    activity: WidgetDetailActivity,
    loading: MutableState<Boolean>,
    snapshotState: MutableState<WidgetSnapshot?>,
) {
    // Without a token no request is made and the loading flag is left untouched.
    if (store.getToken() == null) return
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
