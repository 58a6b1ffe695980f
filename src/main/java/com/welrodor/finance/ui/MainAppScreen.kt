/*
 * The main screen once onboarding is done: a bottom navigation over one tab index (0 Home,
 * 1 the plan, 2 the selected envelope, 3 Settings) and a progress bar while a refresh runs. Home
 * shows the summary, the net-wealth chart, the allocation donut and the envelope cards, and adds
 * an envelope through a dialog.
 */
package com.welrodor.finance.ui

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrodor.finance.data.DashboardData
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.Formatters
import com.welrodor.finance.data.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps three pieces of state for the whole screen (the tab index, the refreshing flag and the
 * selected envelope id) and passes them down, so a tab can change them and the bar and the other
 * tabs see the change on the next recomposition.
 */
@Composable
fun MainAppScreen(
    dashboard: DashboardData,
    store: SessionStore,
    api: FinanceApi,
    incomingUri: Uri?,
    onUriConsumed: () -> Unit,
    onRefresh: suspend () -> Unit,
    onOpenOnboarding: () -> Unit,
    onReload: () -> Unit,
) {
    // The scope belongs to this composition, so coroutines the tabs launch through it are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // Starts on Home (0); plain remember keeps the index across recompositions but not across a
    // configuration change.
    val tab = remember { mutableIntStateOf(0) }
    // Shared by every tab: a refresh started from Home, the plan or Settings all drive the same
    // progress bar above the content.
    val refreshing = remember { mutableStateOf(false) }
    // Seeded once, at first composition, with the first envelope's id (empty when there is none);
    // a later dashboard with other envelopes does not reset it.
    val selectedEnvId = remember { mutableStateOf(dashboard.envelopes.firstOrNull()?.id ?: "") }
    // The Scaffold padding is applied to the Column so the content stays clear of the bottom
    // navigation bar.
    Scaffold(
        containerColor = FolioBg,
        bottomBar = { NavigationBar(containerColor = FolioSurface) { NavigationBarTabs(this, tab) } },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            // Shown above whichever tab is open, only while the flag is true.
            if (refreshing.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            // The branches are written 0, 2, 1, 3, but the index alone picks one; an index outside
            // 0..3 draws no tab, and the document handler below is still composed.
            when (tab.intValue) {
                // Home receives both the selection and the tab state, so tapping an envelope card
                // can change which envelope is selected and which tab is shown.
                0 -> HomeTab(dashboard, api, scope, ctx, onRefresh, refreshing, selectedEnvId, tab)
                // The envelope tab reads the same selected id that Home writes.
                2 -> EnvelopeTab(dashboard, api, scope, ctx, onRefresh, refreshing, selectedEnvId, tab, onReload)
                1 -> PlanTab(dashboard, api, scope, ctx, onRefresh, refreshing, onReload)
                3 -> SettingsTab(dashboard, store, api, scope, ctx, onRefresh, refreshing, onOpenOnboarding, onReload)
            }
            // Falls back to the first envelope when the selected id no longer matches any
            // envelope; with no envelopes at all docEnv is null and SharedDocument gets a null id.
            val docEnv = dashboard.envelopes.firstOrNull { it.id == selectedEnvId.value } ?: dashboard.envelopes.firstOrNull()
            // Composed outside the tab switch, so an incoming Uri is handed over whichever tab is
            // open.
            SharedDocument(incomingUri, docEnv?.id, api, onUriConsumed, onReload)
        }
    }
}

/** A titled card in the screen's look. */
@Composable
internal fun SectionCard(title: String, content: @Composable () -> Unit) {
    // Full width, 18dp corners, the surface colour and a 1dp border give every section the same
    // frame.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = FolioSurface),
        border = BorderStroke(1.dp, FolioBorder),
    ) {
        // The caller's content is emitted inside this Column, so its children are also spaced 8dp
        // apart under the title.
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, color = FolioText, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            content()
        }
    }
}

/** A label and its figure on one line, the figure coloured when told. */
@Composable
internal fun FigureRow(label: String, value: String, color: androidx.compose.ui.graphics.Color = FolioText) {
    // SpaceBetween puts the label at the start and the figure at the end of the full-width row.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = FolioMuted, fontSize = 13.sp)
        Text(value, color = color, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Zero counts as a gain: 0.0 gives mint and -0.01 gives rose; -0.0 also compares as >= 0 and gives
 * mint.
 */
internal fun signColor(v: Double) = if (v >= 0) FolioMintLight else FolioRoseLight

/**
 * Home's list: a greeting with refresh, the net-wealth card, the allocation donut, one card per
 * envelope and the add button, plus the add-envelope dialog while its flag is set.
 */
@Composable
private fun HomeTab(
    dashboard: DashboardData,
    api: FinanceApi,
    scope: CoroutineScope,
    ctx: Context,
    onRefresh: suspend () -> Unit,
    refreshing: MutableState<Boolean>,
    selectedEnvId: MutableState<String>,
    tab: MutableIntState,
) {
    val s = dashboard.summary
    // Drives the dialog composed after the list; cleared by dismiss or Annuler, and passed to
    // addEnvelope as well.
    val showAddEnv = remember { mutableStateOf(false) }
    // Remembered so one instance is reused across recompositions; it captures the selection and
    // tab state objects, which stay the same for the screen's life.
    val selectEnv = remember { SelectEnvAction(selectedEnvId, tab) }
    // Only envelopes with a value above zero go to the donut; an envelope at 0 € or below is left
    // out of the chart but still gets its card below.
    val positiveEnvs = dashboard.envelopes.filter { it.value > 0 }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the greeting take the free width so the refresh button stays at
                // the end of the row.
                Text("Bonjour ${dashboard.user.displayName}", color = FolioText, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
                TextButton(onClick = RefreshTrigger(scope, onRefresh, ctx, refreshing)) { Text("Actualiser") }
            }
        }
        item {
            SectionCard("Patrimoine net") {
                Text(Formatters.eur(s.netWealth), color = FolioText, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
                FigureRow("Actifs bruts", Formatters.eur(s.grossAssets))
                FigureRow("Dettes", Formatters.eur(s.totalDebt))
                FigureRow("Valeur live", Formatters.eur(s.liveValue))
                // The colour follows the euro amount, not the percentage.
                FigureRow("Plus-value", "${Formatters.signedEur(s.livePnl)} (${Formatters.pct(s.livePnlPct)})", signColor(s.livePnl))
                FigureRow("Aujourd'hui", "${Formatters.signedEur(s.dailyPnl)} (${Formatters.pct(s.dailyPnlPct)})", signColor(s.dailyPnl))
                // A line needs at least two points, so with zero or one history entry no chart is
                // drawn.
                if (dashboard.history.size >= 2) {
                    Canvas(Modifier.fillMaxWidth().height(110.dp), onDraw = PriceTrendDrawer(dashboard.history))
                }
            }
        }
        // The donut card is skipped entirely when no envelope has a positive value.
        if (positiveEnvs.isNotEmpty()) item { DonutCard(positiveEnvs)(this) }
        // One lazy item per envelope, addressed by index; the card's click passes that envelope's
        // id to selectEnv.
        items(dashboard.envelopes.size) { i -> OverviewTabItem(dashboard.envelopes) { selectEnv(it.id) }(this, i) }
        item {
            Button(onClick = ShowAddEnvAction(showAddEnv), modifier = Modifier.fillMaxWidth()) { Text("Ajouter une enveloppe") }
        }
    }
    // The form's states are remembered inside this branch, so closing the dialog drops them and
    // the next opening starts again from an empty name, "pea" and "live".
    if (showAddEnv.value) {
        val name = remember { mutableStateOf("") }
        val type = remember { mutableStateOf("pea") }
        val mode = remember { mutableStateOf("live") }
        val inst = remember { mutableStateOf("") }
        val manual = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showAddEnv.value = false },
            title = { Text("Nouvelle enveloppe") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(name.value, { name.value = it }, label = { Text("Nom") }, singleLine = true)
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Only the first six envelope options are offered as chips; the row
                        // scrolls sideways when they do not fit.
                        ENVELOPE_OPTIONS.take(6).forEach { opt ->
                            FilterChip(selected = type.value == opt.id, onClick = { type.value = opt.id }, label = { Text(opt.title) })
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        listOf("live" to "Positions live", "manual" to "Valeur manuelle").forEach { (id, label) ->
                            FilterChip(selected = mode.value == id, onClick = { mode.value = id }, label = { Text(label) })
                        }
                    }
                    OutlinedTextField(inst.value, { inst.value = it }, label = { Text("Établissement") }, singleLine = true)
                    // The value field shows only in manual mode; switching back to live hides it
                    // but keeps its text, which is still parsed at creation.
                    if (mode.value == "manual") OutlinedTextField(manual.value, { manual.value = it }, label = { Text("Valeur (€)") }, singleLine = true)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // A comma is turned into a dot so "1234,5" reads as 1234.5; empty or
                        // unparsable text gives 0.0.
                        addEnvelope(api, name.value, type.value, mode.value, inst.value, manual.value.replace(',', '.').toDoubleOrNull() ?: 0.0,
                            showAddEnv, scope, onRefresh, ctx, refreshing)
                    }
                }) { Text("Créer") }
            },
            dismissButton = { TextButton(onClick = { showAddEnv.value = false }) { Text("Annuler") } },
        )
    }
}
