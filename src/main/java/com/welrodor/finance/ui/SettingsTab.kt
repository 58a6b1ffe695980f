/*
 * Settings tab of the main screen: the profile (name, DCA on/off and amount), a pairing code for
 * another device, the home-screen widget's settings applied to the widget, redoing the onboarding
 * and signing out. Signing out clears the session and restarts the activity, which then opens on
 * the sign-in screen.
 */
package com.welrodor.finance.ui

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrodor.finance.data.DashboardData
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A label with a switch at the end of the line. */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // weight(1f) on the label pushes the switch to the end of the row.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = FolioText, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/**
 * The profile and widget sections edit local copies held in remembered states and only send them
 * when their save button runs; signing out and redoing onboarding act at once.
 */
@Composable
internal fun SettingsTab(
    dashboard: DashboardData,
    store: SessionStore,
    api: FinanceApi,
    scope: CoroutineScope,
    ctx: Context,
    onRefresh: suspend () -> Unit,
    refreshing: MutableState<Boolean>,
    onOpenOnboarding: () -> Unit,
    onReload: () -> Unit,
) {
    // The edit states are seeded from the dashboard once; a reload does not overwrite what the
    // user is typing.
    val editName = remember { mutableStateOf(dashboard.user.displayName) }
    val editDcaOn = remember { mutableStateOf(dashboard.profile.dcaEnabled) }
    // The amount is truncated to whole euros for editing: 150.75 shows as "150".
    val editDcaAmt = remember { mutableStateOf(dashboard.profile.dcaMonthly.toInt().toString()) }
    // Stays null, and no message is shown, until a save sets it.
    val profSaved = remember { mutableStateOf<String?>(null) }
    val pairCode = remember { mutableStateOf("") }
    // Loaded from the store once; the chips, slider and switches change only this copy until the
    // save button runs.
    val cfg = remember { mutableStateOf(store.getWidgetConfig()) }
    // Disables the save button while true, so the config cannot be saved twice at once.
    val saving = remember { mutableStateOf(false) }
    val statusMsg = remember { mutableStateOf<String?>(null) }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Réglages", color = FolioText, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
            TextButton(onClick = RefreshTrigger(scope, onRefresh, ctx, refreshing)) { Text("Actualiser") }
        }
        SectionCard("Profil") {
            OutlinedTextField(editName.value, EditNameChange(editName), Modifier.fillMaxWidth(), label = { Text("Nom affiché") }, singleLine = true)
            SwitchRow("Investissement mensuel (DCA)", editDcaOn.value, EditDcaOnChange(editDcaOn))
            OutlinedTextField(editDcaAmt.value, EditDcaAmtChange(editDcaAmt), Modifier.fillMaxWidth(), label = { Text("Montant mensuel (€)") }, singleLine = true)
            // The profile save gets the edit states rather than read values, so it sends whatever
            // they hold when clicked.
            Button(onClick = SaveProfile(scope, api, dashboard, onReload, editDcaOn, editDcaAmt, editName, profSaved)) { Text("Enregistrer le profil") }
            profSaved.value?.let { Text(it, color = FolioMintLight, fontSize = 13.sp) }
        }
        SectionCard("Lier un autre appareil") {
            Text("Génère un code, puis saisis-le sur l'autre appareil (Appairer).", color = FolioMuted, fontSize = 13.sp)
            OutlinedButton(onClick = RequestPairCode(scope, api, pairCode)) { Text("Générer un code") }
            // The code shows only after the request has filled it with non-blank text.
            if (pairCode.value.isNotBlank()) Text(pairCode.value, color = FolioIndigoSoft, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
        }
        SectionCard("Widget") {
            // One snapshot of the config per composition, so every chip compares against the same
            // values.
            val c = cfg.value
            Text("Périmètre", color = FolioMuted, fontSize = 13.sp)
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The "all" chip comes first, then one chip per envelope keyed by its id; the chip
                // whose id equals the scope is marked selected.
                FilterChip(selected = c.scope == "all", onClick = SetScopeAction("all", cfg), label = { LabelText("Tout")() })
                dashboard.envelopes.forEach { e ->
                    FilterChip(selected = c.scope == e.id, onClick = SetScopeAction(e.id, cfg), label = { LabelText(e.name)() })
                }
            }
            Text("Thème", color = FolioMuted, fontSize = 13.sp)
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each pair is the stored id and its label; the id is what goes into the config.
                listOf("xael_blue" to "Bleu", "slate_dark" to "Ardoise", "paper_light" to "Clair", "transparent" to "Transparent").forEach { (id, label) ->
                    FilterChip(selected = c.theme == id, onClick = SetThemeAction(id, cfg), label = { LabelText(label)() })
                }
            }
            Text("Taille du montant", color = FolioMuted, fontSize = 13.sp)
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                listOf("compact" to "Compacte", "normal" to "Normale", "large" to "Grande").forEach { (id, label) ->
                    FilterChip(selected = c.fontScale == id, onClick = SetFontScaleAction(id, cfg), label = { LabelText(label)() })
                }
            }
            Text("Au toucher", color = FolioMuted, fontSize = 13.sp)
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                listOf("detail" to "Détail", "app" to "Ouvrir l'app", "refresh" to "Actualiser").forEach { (id, label) ->
                    FilterChip(selected = c.tapAction == id, onClick = SetTapAction(id, cfg), label = { LabelText(label)() })
                }
            }
            Text("Opacité : ${c.opacity} %", color = FolioMuted, fontSize = 13.sp)
            // The slider works in floats from 0 to 100; the action truncates the value before
            // storing it.
            Slider(value = c.opacity.toFloat(), onValueChange = SetOpacityAction(cfg), valueRange = 0f..100f)
            SwitchRow("Afficher la plus-value", c.showPnl, ShowPnlToggle(cfg))
            SwitchRow("Afficher la variation du jour", c.showDaily, ShowDailyToggle(cfg))
            SwitchRow("Afficher l'heure de mise à jour", c.showUpdated, ShowUpdatedToggle(cfg))
            SwitchRow("Mode discret", c.discreteMode, SetDiscreteModeAction(cfg))
            // Enabled only while no save is running; the label composable gets the same saving
            // state.
            Button(onClick = SaveAction(scope, saving, statusMsg, api, ctx, cfg), enabled = !saving.value) { SaveButtonLabel(saving)(this) }
            statusMsg.value?.let { Text(it, color = FolioMintLight, fontSize = 13.sp) }
        }
        OutlinedButton(onClick = onOpenOnboarding, modifier = Modifier.fillMaxWidth()) { Text("Refaire l'onboarding") }
        // recreate runs only after logout returns, in the same coroutine; the cast needs the
        // context to be the hosting Activity.
        OutlinedButton(
            onClick = { scope.launch { api.logout(); (ctx as Activity).recreate() } },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Se déconnecter", color = FolioRoseLight) }
    }
}
