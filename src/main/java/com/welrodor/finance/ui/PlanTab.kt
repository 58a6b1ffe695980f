/*
 * Tab 1 of the main screen, the plan: objectives, debts and budget lines (each deletable, each
 * with an add form), the monthly investment (DCA) of the last months while the profile has it on,
 * and a growth simulator from a start capital, the profile's monthly amount and horizon.
 */
package com.welrodor.finance.ui

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrodor.finance.data.DashboardData
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.Formatters
import java.time.LocalDate
import java.time.YearMonth
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope

/** Yearly rates of the simulator's low, mid and high growth cases. */
private val SIMULATOR_RATES = listOf(0.03, 0.06, 0.09)

/** A line of a list: its text, its figure and a delete button described as "Supprimer <name>". */
@Composable
private fun ItemRow(text: String, figure: String, name: String, onDelete: () -> Unit) {
    // The text takes the free width, so the figure and the delete button line up at the end of
    // every row.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text, color = FolioText, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(figure, color = FolioText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        // The semantics block gives the button a spoken label naming the item, since its visible
        // text is only ✕.
        TextButton(onClick = onDelete, modifier = Modifier.semantics { contentDescription = "Supprimer $name" }) { Text("✕", color = FolioRoseLight) }
    }
}

/** A text field of an add form. */
@Composable
private fun FormField(state: MutableState<String>, label: String, onChange: (String) -> Unit) =
    OutlinedTextField(state.value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)

/**
 * Each of the three list sections pairs a forEach over the dashboard's rows with its own hidden
 * add form; every change goes through an action class given the api and onReload.
 */
@Composable
internal fun PlanTab(
    dashboard: DashboardData,
    api: FinanceApi,
    scope: CoroutineScope,
    ctx: Context,
    onRefresh: suspend () -> Unit,
    refreshing: MutableState<Boolean>,
    onReload: () -> Unit,
) {
    // verticalScroll comes before padding, so the 16dp padding is inside the scrolling area and
    // scrolls with the content.
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Mon plan", color = FolioText, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
            TextButton(onClick = RefreshTrigger(scope, onRefresh, ctx, refreshing)) { Text("Actualiser") }
        }
        // Each objective gets its row followed by a progress bar.
        SectionCard("Objectifs") {
            dashboard.objectives.forEach { o ->
                ItemRow("${o.name} · ${o.deadline}", "${Formatters.eur(o.currentAmount)} / ${Formatters.eur(o.targetAmount)}", o.name,
                    ObjectiveDeleteAction(scope, api, o, onReload))
                // The ratio is clamped to 0..1: 250 of 1000 gives 0.25, 1500 of 1000 gives a full
                // bar, a negative amount gives an empty bar.
                LinearProgressIndicator(progress = { (o.currentAmount / o.targetAmount).toFloat().coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth())
            }
            // Each section remembers its own show flag, so opening one add form leaves the others
            // closed.
            val show = remember { mutableStateOf(false) }
            if (show.value) {
                // The fields live inside the open branch, so cancelling or closing the form drops
                // what was typed.
                val name = remember { mutableStateOf("") }
                val target = remember { mutableStateOf("") }
                val current = remember { mutableStateOf("") }
                val deadline = remember { mutableStateOf("") }
                FormField(name, "Nom de l'objectif", ObjectiveNameUpdate(name))
                FormField(target, "Montant visé (€)", ObjectiveTargetUpdate(target))
                FormField(current, "Déjà épargné (€)", ObjectiveCurrentUpdate(current))
                FormField(deadline, "Échéance (AAAA-MM-JJ)", ObjectiveDeadlineUpdate(deadline))
                Row {
                    // The save action gets the raw text states and the show flag, not parsed
                    // numbers.
                    Button(onClick = ObjectiveSaveAction(scope, target, current, name, api, onReload, deadline, show)) { Text("Ajouter l'objectif") }
                    TextButton(onClick = ObjectiveHideAddAction(show)) { Text("Annuler") }
                }
            } else TextButton(onClick = { show.value = true }) { Text("+ Objectif") }
        }
        SectionCard("Prêts & dettes") {
            // Each debt row shows the monthly payment in its text and remaining over borrowed
            // capital as its figure.
            dashboard.debts.forEach { d ->
                ItemRow("${d.name} · ${d.lender} · ${Formatters.eur(d.monthlyPayment)}/mois", "${Formatters.eur(d.remaining)} / ${Formatters.eur(d.principal)}", d.name,
                    DebtDeleteAction(scope, api, d, onReload))
            }
            val show = remember { mutableStateOf(false) }
            if (show.value) {
                val name = remember { mutableStateOf("") }
                val lender = remember { mutableStateOf("") }
                val principal = remember { mutableStateOf("") }
                val remaining = remember { mutableStateOf("") }
                val monthly = remember { mutableStateOf("") }
                FormField(name, "Nom du prêt", DebtNameUpdate(name))
                FormField(lender, "Prêteur", DebtLenderUpdate(lender))
                FormField(principal, "Capital emprunté (€)", DebtPrincipalUpdate(principal))
                FormField(remaining, "Capital restant (€)", DebtRemainingUpdate(remaining))
                FormField(monthly, "Mensualité (€)", DebtMonthlyUpdate(monthly))
                Row {
                    Button(onClick = DebtAddAction(scope, principal, remaining, monthly, name, api, onReload, lender, show)) { Text("Ajouter le prêt") }
                    TextButton(onClick = DebtCloseAction(show)) { Text("Annuler") }
                }
            } else TextButton(onClick = { show.value = true }) { Text("+ Prêt") }
        }
        SectionCard("Budget") {
            dashboard.budget.forEach { b ->
                ItemRow("${b.date} · ${b.category} ${b.note}", Formatters.eur2(b.amount), b.category, BudgetDeleteAction(scope, api, b, onReload))
            }
            val show = remember { mutableStateOf(false) }
            if (show.value) {
                val cat = remember { mutableStateOf("") }
                val amt = remember { mutableStateOf("") }
                val note = remember { mutableStateOf("") }
                FormField(cat, "Catégorie", BudgetCategoryChange(cat))
                FormField(amt, "Montant (€)", BudgetAmountChange(amt))
                FormField(note, "Note", BudgetNoteChange(note))
                Row {
                    // The expense date is today's date in ISO yyyy-MM-dd form, read when this form
                    // is composed.
                    Button(onClick = BudgetAddAction(scope, amt, cat, api, LocalDate.now().toString(), onReload, note, show)) { Text("Ajouter la dépense") }
                    TextButton(onClick = BudgetCloseAction(show)) { Text("Annuler") }
                }
            } else TextButton(onClick = { show.value = true }) { Text("+ Dépense") }
        }
        // The whole card is hidden while the profile has monthly investing turned off.
        if (dashboard.profile.dcaEnabled) {
            SectionCard("Investissement mensuel") {
                (0..5).map { YearMonth.now().minusMonths(it.toLong()).toString() }.forEach { month ->
                    val log = dashboard.dcaLogs.firstOrNull { it.month == month }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Shows the logged amount for that month, or the profile's monthly amount
                        // when no log exists.
                        Text("$month · ${Formatters.eur(log?.amount ?: dashboard.profile.dcaMonthly)}", color = FolioText, fontSize = 13.sp, modifier = Modifier.weight(1f))
                        // The log passed to the toggle is null for a month with no entry yet.
                        TextButton(onClick = DcaToggleAction(scope, api, month, dashboard, log, onReload)) {
                            // A month reads as done only when a log exists and its done flag is
                            // true.
                            Text(if (log?.done == true) "✓ Fait" else "À faire", color = if (log?.done == true) FolioMintLight else FolioMuted)
                        }
                    }
                }
            }
        }
        // The simulator is always composed, whether or not monthly investing is on.
        Simulator(dashboard)
    }
}

/**
 * Builds four yearly series (money paid in and three growth cases) and shows them as a chart plus
 * the final value of each.
 */
@Composable
private fun Simulator(dashboard: DashboardData) {
    // Seeded from the live value truncated to whole euros, only once; a later refresh does not
    // change what the user typed.
    val startStr = remember { mutableStateOf(dashboard.summary.liveValue.toInt().toString()) }
    val start = startStr.value.replace(',', '.').toDoubleOrNull() ?: 0.0
    val monthly = dashboard.profile.dcaMonthly
    // At least one year, so every series has two or more points for the chart and last() always
    // has a value.
    val years = dashboard.profile.horizonYears.coerceAtLeast(1)
    // Paid-in money grows linearly: start 1000 and 100 a month over 2 years gives 1000, 2200,
    // 3400.
    val sPaid = (0..years).map { start + monthly * 12 * it }
    // Monthly compounding with deposits at each month's end: at 6 %, m = 0.005 and after one year
    // g = 1.005^12 ≈ 1.0617, so start 1000 and 100 a month give 1061.68 + 1233.56 ≈ 2295; the
    // three rates destructure in order as low, mid, high.
    val (sLow, sMid, sHigh) = SIMULATOR_RATES.map { rate ->
        val m = rate / 12
        (0..years).map { y -> (1 + m).pow(12 * y).let { g -> start * g + monthly * (g - 1) / m } }
    }
    SectionCard("Simulateur") {
        OutlinedTextField(startStr.value, SimulatorStartUpdate(startStr), Modifier.fillMaxWidth(), label = { Text("Capital de départ (€)") }, singleLine = true)
        Text("${Formatters.eur(monthly)} par mois pendant $years ans", color = FolioMuted, fontSize = 13.sp)
        Canvas(Modifier.fillMaxWidth().height(160.dp), onDraw = SimulatorCanvasDraw(sHigh, sPaid, sLow, sMid))
        // last() is the final year's figure; the labels below name the same 3, 6 and 9 % as the
        // rates list.
        FigureRow("Versé", Formatters.eur(sPaid.last()))
        FigureRow("Prudent (3 %/an)", Formatters.eur(sLow.last()), FolioAmber)
        FigureRow("Médian (6 %/an)", Formatters.eur(sMid.last()), FolioIndigoSoft)
        FigureRow("Dynamique (9 %/an)", Formatters.eur(sHigh.last()), FolioMintLight)
    }
}
