/*
 * Tab 2 of the main screen: the selected envelope (chips switch between envelopes), its figures,
 * and either its positions (with logos, a tap for the price history, a dialog to add, edit or
 * delete one) or, for a manual envelope, its value. The envelope can be deleted. Every change ends
 * in a refresh of the dashboard. Below: the envelope's transactions, and a CSV import.
 */
package com.welrodor.finance.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrodor.finance.data.DashboardData
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.Formatters
import com.welrodor.finance.data.PositionItem
import com.welrodor.finance.data.TitleHistoryData
import kotlinx.coroutines.CoroutineScope
import java.time.LocalDate
import kotlinx.coroutines.launch

/** A number as typed in a field: 10.0 shows as "10", 0.5 as "0.5". */
internal fun plain(v: Double): String = v.toBigDecimal().stripTrailingZeros().toPlainString()

/**
 * onRefresh is a suspend refresh handed to RefreshTrigger and the position dialog, while onReload
 * is a plain callback run after deletions, transaction changes and CSV imports, and passed to the
 * manual-value save; tab is the main screen's tab index.
 */
@Composable
internal fun EnvelopeTab(
    dashboard: DashboardData,
    api: FinanceApi,
    scope: CoroutineScope,
    ctx: Context,
    onRefresh: suspend () -> Unit,
    refreshing: MutableState<Boolean>,
    selectedEnvId: MutableState<String>,
    tab: MutableIntState,
    onReload: () -> Unit,
) {
    // An id that matches no envelope, such as one just deleted, falls back to the first envelope;
    // selectedEnvId itself is left unchanged.
    val env = dashboard.envelopes.firstOrNull { it.id == selectedEnvId.value } ?: dashboard.envelopes.firstOrNull()
    // With no envelopes at all, the tab shows only this hint and returns before any state below is
    // created.
    if (env == null) {
        Text("Aucune enveloppe : ajoute-en une depuis l'accueil.", color = FolioMuted, modifier = Modifier.padding(16.dp))
        return
    }
    // Remembered without keys: they capture state holders, which stay the same objects across
    // recompositions, so there is nothing to rebuild.
    val selectEnvId = remember { SelectEnvIdAction(selectedEnvId) }
    // Envelope id paired with the position being edited, or with null for a new one; non-null
    // opens PositionDialog.
    val editingPos = remember { mutableStateOf<Pair<String, PositionItem?>?>(null) }
    // Ticker and PRU of the position whose price history is open; non-null opens QuoteDialog.
    val quoteTarget = remember { mutableStateOf<Pair<String, Double>?>(null) }
    val openQuote = remember { QuoteTargetAction(quoteTarget) }
    val editPosition = remember { EditPositionAction(editingPos) }
    val addPosition = remember { EditPositionEnvAction(editingPos) }
    // Keyed on the envelope id and its manual value, so switching envelope or a reload with a new
    // value resets the text, e.g. 1500.0 shows "1500".
    val manualInput = remember(env.id, env.manualValue) { mutableStateOf(plain(env.manualValue)) }
    // Logo cache for this tab, by ticker; a null result is stored too, so a ticker without a logo
    // is asked for only once.
    val logos = remember { mutableStateMapOf<String, Bitmap?>() }
    // Restarts whenever the positions list changes; logos are fetched one after another, and a
    // restart skips tickers already in the map.
    LaunchedEffect(env.positions) {
        for (p in env.positions) if (!logos.containsKey(p.ticker)) logos[p.ticker] = api.fetchLogoBitmap(p.ticker)
    }
    // The fixed items have keys like the positions, so that their state survives a reload that adds one.
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item("chips") {
            // The row scrolls sideways, so any number of envelopes fits as chips.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                dashboard.envelopes.forEach { e -> FilterChip(selected = e.id == env.id, onClick = { selectEnvId(e.id) }, label = { Text(e.name) }) }
            }
        }
        item("header") {
            SectionCard(env.name) {
                Text(Formatters.eur(env.value), color = FolioText, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
                // A gain of 250 at 4.2 % reads "+250 € (+4,20 %)"; a loss keeps the formatter's
                // minus sign.
                FigureRow("Plus-value", "${Formatters.signedEur(env.pnl)} (${Formatters.pct(env.pnlPct)})", signColor(env.pnl))
                FigureRow("Aujourd'hui", "${Formatters.signedEur(env.dailyPnl)} (${Formatters.pct(env.dailyPnlPct)})", signColor(env.dailyPnl))
                Row {
                    TextButton(onClick = RefreshTrigger(scope, onRefresh, ctx, refreshing)) { Text("Actualiser") }
                    TextButton(onClick = {
                        scope.launch {
                            // The tab goes back to 0 only after deleteEnvelope returns, and the
                            // reload comes last; a failure leaves the tab as it is and is reported
                            // through showFailure.
                            try {
                                api.deleteEnvelope(env.id)
                                tab.intValue = 0
                                onReload()
                            } catch (e: Exception) {
                                showFailure(ctx, e)
                            }
                        }
                    }) { Text("Supprimer l'enveloppe", color = FolioRoseLight) }
                }
            }
        }
        // Only the exact mode "manual" gets the value form; any other mode lists positions.
        if (env.mode == "manual") {
            item("manual") {
                SectionCard("Valeur manuelle") {
                    // The field holds raw text, which is handed to UpsertEnvelopeClick along with
                    // the envelope and onReload.
                    OutlinedTextField(manualInput.value, ManualInputSetter(manualInput), Modifier.fillMaxWidth(), label = { Text("Valeur (€)") }, singleLine = true)
                    Button(onClick = UpsertEnvelopeClick(scope, api, env, onReload, manualInput)) { Text("Enregistrer la valeur") }
                }
            }
        } else {
            // Each position's key must differ from every other position's and from the fixed keys
            // "chips", "header", "manual", "add", "transactions" and "csv", as LazyColumn requires
            // unique keys.
            items(
                env.positions.size,
                key = PortfolioItemKey({ PositionKeySelector(it as PositionItem) }, env.positions),
                contentType = PortfolioContentType(NoContentType, env.positions),
            ) { i -> PortfolioItem(env.positions, env, openQuote, logos, editPosition)(this, i) }
            // The dialog treats a null position as a new one, titled "Nouvelle position" and with
            // no delete button.
            item("add") { Button(onClick = { addPosition(env.id) }, modifier = Modifier.fillMaxWidth()) { Text("Ajouter une position") } }
        }
        // The card gets the whole dashboard and keeps only this envelope's transactions itself.
        item("transactions") { TransactionsCard(env.id, dashboard, api, scope, ctx, onReload) }
        item("csv") { CsvImportCard(env.id, api, scope, onReload) }
    }
    // Both dialogs sit outside the LazyColumn and show while their state is non-null, whatever the
    // list's scroll position.
    editingPos.value?.let { PositionDialog(it, editingPos, api, scope, ctx, onRefresh, refreshing) }
    quoteTarget.value?.let { (ticker, pru) -> QuoteDialog(ticker, pru, api, quoteTarget) }
}

@Composable
private fun PositionDialog(
    editing: Pair<String, PositionItem?>,
    editingPos: MutableState<Pair<String, PositionItem?>?>,
    api: FinanceApi,
    scope: CoroutineScope,
    ctx: Context,
    onRefresh: suspend () -> Unit,
    refreshing: MutableState<Boolean>,
) {
    // Null when adding; it decides the title, the prefilled fields and whether Supprimer is shown.
    val existing = editing.second
    // Prefilled once, when the dialog enters composition; closing sets editingPos to null and
    // removes the dialog, so the next opening reads its position afresh.
    val ticker = remember { mutableStateOf(existing?.ticker ?: "") }
    val name = remember { mutableStateOf(existing?.name ?: "") }
    val qty = remember { mutableStateOf(existing?.let { plain(it.qty) } ?: "") }
    val pru = remember { mutableStateOf(existing?.let { plain(it.pru) } ?: "") }
    val recordTx = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Gets the values PositionSaveClick reads from the fields; a failure's message is shown inside
    // the dialog.
    val onSave: (String, String, Double, Double, Boolean) -> Unit = { t, n, q, p, r ->
        scope.launch {
            try {
                savePosition(api, existing, editing.first, t, n, q, p, r, editingPos, scope, onRefresh, ctx, refreshing)
            } catch (e: Exception) {
                error.value = e.message
            }
        }
    }
    val failure = error.value
    // Dismissing closes the dialog without saving.
    AlertDialog(
        onDismissRequest = { editingPos.value = null },
        title = { Text(if (existing == null) "Nouvelle position" else "Modifier ${existing.ticker}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(ticker.value, TickerUppercase(ticker), label = { Text("Ticker") }, singleLine = true)
                OutlinedTextField(name.value, PositionDialogNameLambda(name), label = { Text("Nom") }, singleLine = true)
                OutlinedTextField(qty.value, PositionDialogQtyLambda(qty), label = { Text("Quantité") }, singleLine = true)
                OutlinedTextField(pru.value, PositionDialogPruLambda(pru), label = { Text("PRU (€)") }, singleLine = true)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(recordTx.value, PositionDialogRecordTxLambda(recordTx))
                    Text("Enregistrer la transaction")
                }
                failure?.let { Text(it, color = FolioRoseLight, fontSize = 13.sp) }
            }
        },
        confirmButton = { TextButton(onClick = PositionSaveClick(onSave, qty, pru, ticker, name, recordTx)) { Text("Enregistrer") } },
        dismissButton = {
            Row {
                // Deletion is offered only for an existing position; its errors land in the same
                // message line as save errors.
                if (existing != null) TextButton(onClick = {
                    scope.launch {
                        try {
                            removePosition(api, existing, editingPos, scope, onRefresh, ctx, refreshing)
                        } catch (e: Exception) {
                            error.value = e.message
                        }
                    }
                }) { Text("Supprimer", color = FolioRoseLight) }
                TextButton(onClick = { editingPos.value = null }) { Text("Annuler") }
            }
        },
    )
}

@Composable
private fun QuoteDialog(ticker: String, pru: Double, api: FinanceApi, quoteTarget: MutableState<Pair<String, Double>?>) {
    // Keyed on ticker, so another ticker starts from an empty history and error.
    val history = remember(ticker) { mutableStateOf<TitleHistoryData?>(null) }
    val error = remember(ticker) { mutableStateOf<String?>(null) }
    // Fetches once per ticker and is cancelled if the dialog closes first; an exception with no
    // message leaves error null, so the text stays "Chargement…".
    LaunchedEffect(ticker) {
        try { history.value = api.fetchTitleHistory(ticker) } catch (e: Exception) { error.value = e.message }
    }
    val h = history.value
    val failure = error.value
    AlertDialog(
        onDismissRequest = { quoteTarget.value = null },
        title = { Text(ticker) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                if (h == null) {
                    Text(failure ?: "Chargement…", color = FolioMuted)
                } else {
                    Canvas(Modifier.fillMaxWidth().height(160.dp), onDraw = QuoteHistoryCanvasLambda(h, pru))
                    // An empty point list gives null here, which shows as a dash.
                    FigureRow("Dernier cours", Formatters.eur2(h.points.lastOrNull()?.value))
                    FigureRow("PRU", Formatters.eur2(pru))
                    FigureRow("Plus bas 52 sem.", Formatters.eur2(h.low52w))
                    FigureRow("Plus haut 52 sem.", Formatters.eur2(h.high52w))
                }
            }
        },
        confirmButton = { TextButton(onClick = { quoteTarget.value = null }) { Text("Fermer") } },
    )
}

/** The envelope's transactions, each deletable, and a form that adds one. */
@Composable
private fun TransactionsCard(envId: String, dashboard: DashboardData, api: FinanceApi, scope: CoroutineScope, ctx: Context, onReload: () -> Unit) {
    // Today's date in ISO yyyy-MM-dd form, taken once when the card enters composition; it is sent
    // as whatever text the field then holds.
    val date = remember { mutableStateOf(LocalDate.now().toString()) }
    // One of the four types offered by the chips below; ACHAT by default.
    val type = remember { mutableStateOf("ACHAT") }
    val ticker = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    val fees = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    SectionCard("Transactions") {
        // Each row deletes its transaction by id and reloads; failures go to showFailure, not to
        // this card's message line.
        dashboard.transactions.filter { it.envelopeId == envId }.forEach { t ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${t.date} · ${t.type} ${t.ticker}", color = FolioText, fontSize = 13.sp, modifier = Modifier.weight(1f))
                Text(Formatters.eur2(t.amount), color = FolioText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                TextButton(onClick = {
                    scope.launch {
                        try {
                            api.deleteTransaction(t.id)
                            onReload()
                        } catch (e: Exception) {
                            showFailure(ctx, e)
                        }
                    }
                }) { Text("✕", color = FolioRoseLight) }
            }
        }
        OutlinedTextField(date.value, { date.value = it }, Modifier.fillMaxWidth(), label = { Text("Date") }, singleLine = true)
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("ACHAT", "VENTE", "DIVIDENDE", "VERSEMENT").forEach { t ->
                FilterChip(selected = type.value == t, onClick = { type.value = t }, label = { Text(t) })
            }
        }
        OutlinedTextField(ticker.value, TickerUppercase(ticker), Modifier.fillMaxWidth(), label = { Text("Ticker (facultatif)") }, singleLine = true)
        OutlinedTextField(amount.value, { amount.value = it }, Modifier.fillMaxWidth(), label = { Text("Montant (€)") }, singleLine = true)
        OutlinedTextField(fees.value, { fees.value = it }, Modifier.fillMaxWidth(), label = { Text("Frais (€)") }, singleLine = true)
        Button(onClick = {
            scope.launch {
                try {
                    // Commas become dots, so "12,5" is sent as 12.5; empty or unparseable text,
                    // such as "1 234", is sent as 0.0.
                    api.addTransaction(envId, date.value, type.value, ticker.value,
                        amount.value.replace(',', '.').toDoubleOrNull() ?: 0.0, fees.value.replace(',', '.').toDoubleOrNull() ?: 0.0)
                    // Only after success: ticker, amount and fees are cleared, while date and type
                    // stay for the next entry.
                    ticker.value = ""; amount.value = ""; fees.value = ""; error.value = null
                    onReload()
                } catch (e: Exception) {
                    error.value = e.message
                }
            }
        }) { Text("Ajouter la transaction") }
        error.value?.let { Text(it, color = FolioRoseLight, fontSize = 13.sp) }
    }
}

/** A CSV of operations pasted and imported into the envelope: the count and the refused lines. */
@Composable
private fun CsvImportCard(envId: String, api: FinanceApi, scope: CoroutineScope, onReload: () -> Unit) {
    // Starts with the header row, with fields separated by semicolons.
    val csv = remember { mutableStateOf("date;type;ticker;qty;price;fees\n") }
    val result = remember { mutableStateOf<String?>(null) }
    SectionCard("Import CSV") {
        OutlinedTextField(csv.value, { csv.value = it }, Modifier.fillMaxWidth(), label = { Text("Opérations (CSV)") }, minLines = 3)
        Button(onClick = {
            scope.launch {
                // The whole try is the assigned value: either the success text or the exception's
                // message, and a null message clears the result line.
                result.value = try {
                    // importCsv gives the imported count and a list of refused lines; with 3
                    // imported and one refusal, the result reads "3 opération(s) importée(s)"
                    // followed by that line.
                    val (imported, errors) = api.importCsv(envId, csv.value)
                    onReload()
                    (listOf("$imported opération(s) importée(s)") + errors).joinToString("\n")
                } catch (e: Exception) {
                    e.message
                }
            }
        }) { Text("Importer le CSV") }
        result.value?.let { Text(it, color = FolioMuted, fontSize = 13.sp) }
    }
}
