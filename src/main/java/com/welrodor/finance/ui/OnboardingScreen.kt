/*
 * Runs a four-step onboarding flow. The steps collect which tracking envelopes to show, a main
 * goal with an investment horizon, and recurring-investment (DCA) settings. The answers are then
 * saved as one OnboardingProfile through FinanceApi. Every answer lives in remembered Compose
 * state inside OnboardingScreen, seeded once from the optional initial profile. The step counter
 * alone decides the title, the badge, the progress bar, the body and the button labels. Back and
 * Continue move the counter between 1 and 4; the main button on step 4 launches a coroutine that
 * builds the profile, calls saveOnboarding and only then invokes onCompleted, while
 * VectorChoiceCard draws every selectable row.
 */
package com.welrodor.finance.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalance
import androidx.compose.material.icons.rounded.Apartment
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.CreditCard
import androidx.compose.material.icons.rounded.CurrencyBitcoin
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.Savings
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.material.icons.rounded.TrackChanges
import androidx.compose.material.icons.rounded.TrendingUp
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.OnboardingProfile
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Envelope choices shown on step 1, in display order. The step-4 summary reuses this order, and
 * each option's id is what ends up in the saved profile's envelope list.
 */
internal val ENVELOPE_OPTIONS = listOf(
    ChoiceOpt("pea", Icons.Rounded.TrendingUp, "PEA", "Actions & ETF européens (cours live)", FolioIndigo),
    ChoiceOpt("cto", Icons.Rounded.Public, "CTO", "Titres EUR & internationaux (USD…)", FolioMint),
    ChoiceOpt("assurance_vie", Icons.Rounded.Shield, "Assurance-vie", "Solde global & projection", FolioAmber),
    ChoiceOpt("livrets", Icons.Rounded.AccountBalance, "Livrets", "Livret A, LDDS, épargne disponible", FolioSky),
    ChoiceOpt("crypto", Icons.Rounded.CurrencyBitcoin, "Crypto", "Actifs crypto cotés en live", FolioPurple),
    ChoiceOpt("immobilier", Icons.Rounded.Apartment, "Immobilier", "Valorisation déclarée", FolioRose),
    ChoiceOpt("objectifs", Icons.Rounded.TrackChanges, "Objectifs", "Projets chiffrés & échéances", Color(0xFF14B8A6)),
    ChoiceOpt("dettes", Icons.Rounded.CreditCard, "Prêts & Dettes", "Capital restant & mensualités", FolioRoseLight),
    ChoiceOpt("budget", Icons.Rounded.ReceiptLong, "Budget", "Dépenses par catégorie", FolioMuted)
)

/**
 * Goal choices for step 2. The selected id is saved as the profile goal, and the summary looks its
 * title up here by id.
 */
private val GOAL_OPTIONS = listOf(
    ChoiceOpt("growth", Icons.Rounded.TrendingUp, "Croissance long terme", "Faire fructifier un capital sur la durée", FolioIndigo),
    ChoiceOpt("income", Icons.Rounded.Savings, "Revenus & dividendes", "Suivre les flux et rendements", FolioMint),
    ChoiceOpt("project", Icons.Rounded.AutoAwesome, "Financer un projet", "Apport, voyage, liberté financière", FolioAmber),
    ChoiceOpt("patrimoine", Icons.Rounded.Explore, "Vision 360°", "Centraliser tous mes comptes au clair", FolioSky)
)

/**
 * The caller passes the profile to pre-fill (null on a first run), the API used to persist it, and
 * a callback run after a successful save. onCompleted is not reached when saveOnboarding throws.
 */
@Composable
fun OnboardingScreen(
    initial: OnboardingProfile?,
    api: FinanceApi,
    onCompleted: () -> Unit
) {
    // This scope is tied to the composition, so a save still running is cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Current step, from 1 to 4. Every branch below reads it, and only the Back and main buttons
    // change it.
    val step = remember { mutableIntStateOf(1) }
    // Selected envelope ids, kept non-empty: a missing or empty initial list falls back to pea,
    // and the step-1 toggle refuses to remove the last id. Like the other remembered values, it is
    // seeded from initial only on first composition, so a different initial passed later is
    // ignored.
    val selectedEnvs = remember {
        mutableStateListOf<String>().apply {
            if (initial?.envelopes.isNullOrEmpty()) add("pea") else addAll(initial!!.envelopes)
        }
    }
    // Without an initial profile, the goal starts as growth.
    val goal = remember { mutableStateOf(initial?.goal ?: "growth") }
    // Held as a float for the Slider. Whole years are kept by rounding in onValueChange and by
    // toInt when shown or saved; the default is 10.
    val horizon = remember { mutableFloatStateOf((initial?.horizonYears ?: 10).toFloat()) }
    val dcaEnabled = remember { mutableStateOf(initial?.dcaEnabled ?: true) }
    // The amount is edited as text. A positive saved amount is truncated to whole euros, so 250.9
    // becomes "250"; a zero, negative or missing amount falls back to "300".
    val dcaMonthly = remember { mutableStateOf(initial?.dcaMonthly?.takeIf { it > 0 }?.toInt()?.toString() ?: "300") }
    val dcaFrequency = remember { mutableStateOf(initial?.dcaFrequency ?: "monthly") }
    // The day is also held as text so the field can be empty while typing; it defaults to 5.
    val dcaDay = remember { mutableStateOf((initial?.dcaDay ?: 5).toString()) }
    // While a request runs, saving disables the main button and switches its label. The error
    // value holds the message shown under the step content.
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    // The background is applied before the padding, so the gradient fills the whole screen while
    // the content is inset by 20dp.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF121A2C), FolioBg)))
            .padding(20.dp)
    ) {
        Spacer(Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text("PERSONNALISATION", color = FolioIndigoSoft, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 1.2.sp)
                // The else branch supplies the step-4 title.
                Text(
                    when (step.intValue) {
                        1 -> "Quelles enveloppes suivre ?"
                        2 -> "Ton objectif principal"
                        3 -> "Stratégie DCA"
                        else -> "Ton espace est prêt"
                    },
                    color = FolioText,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }

            Surface(
                shape = RoundedCornerShape(99.dp),
                color = FolioSurface2,
                border = BorderStroke(1.dp, FolioBorder)
            ) {
                Text(
                    "${step.intValue} / 4",
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
                    color = FolioIndigoSoft,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Spacer(Modifier.height(14.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(99.dp))
                .background(FolioSurface2)
        ) {
            // The fill covers step/4 of the track width: step 2 fills half of it and step 4 fills
            // it completely.
            Box(
                modifier = Modifier
                    .fillMaxWidth(step.intValue / 4f)
                    .fillMaxHeight()
                    .background(Brush.horizontalGradient(listOf(FolioIndigo, FolioMint)))
            )
        }

        Spacer(Modifier.height(16.dp))

        // weight(1f) gives this scrolling area all the leftover height, which keeps the button row
        // pinned at the bottom even when a step's content is long.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            when (step.intValue) {
                1 -> {
                    Text(
                        "Sélectionne uniquement les comptes et outils qui t'intéressent.",
                        color = FolioMuted,
                        fontSize = 13.sp
                    )
                    ENVELOPE_OPTIONS.forEach { opt ->
                        val on = opt.id in selectedEnvs
                        // on is captured at composition, so a click tests the state the card was
                        // drawn with. A tap adds an unselected id, but removes a selected one only
                        // while more than one is selected. With just pea selected, tapping pea
                        // does nothing.
                        VectorChoiceCard(
                            icon = opt.icon,
                            title = opt.title,
                            subtitle = opt.desc,
                            tint = opt.tint,
                            selected = on,
                            onClick = {
                                if (on && selectedEnvs.size > 1) selectedEnvs.remove(opt.id)
                                else if (!on) selectedEnvs.add(opt.id)
                            }
                        )
                    }
                }
                2 -> {
                    Text("Adapte la synthèse et les projections à ton profil.", color = FolioMuted, fontSize = 13.sp)
                    // Single choice: a tap replaces goal, so at most one card is highlighted, and
                    // none if goal holds an id not listed here.
                    GOAL_OPTIONS.forEach { opt ->
                        VectorChoiceCard(
                            icon = opt.icon,
                            title = opt.title,
                            subtitle = opt.desc,
                            tint = opt.tint,
                            selected = goal.value == opt.id,
                            onClick = { goal.value = opt.id }
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    Card(
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = FolioSurface),
                        border = BorderStroke(1.dp, FolioBorder)
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text("Horizon d'investissement", color = FolioMuted, fontSize = 13.sp)
                                Text("${horizon.floatValue.toInt()} ans", color = FolioText, fontWeight = FontWeight.ExtraBold)
                            }
                            // The Slider emits continuous values. Rounding them keeps horizon on
                            // whole years between 1 and 40, so 7.6 becomes 8.
                            Slider(
                                value = horizon.floatValue,
                                onValueChange = { horizon.floatValue = it.roundToInt().toFloat() },
                                valueRange = 1f..40f
                            )
                        }
                    }
                }
                3 -> {
                    Text("Pratiques-tu l'investissement programmé (DCA) ?", color = FolioMuted, fontSize = 13.sp)
                    // These two cards act as a radio pair over dcaEnabled.
                    VectorChoiceCard(
                        icon = Icons.Rounded.Repeat,
                        title = "Oui, je fais du DCA",
                        subtitle = "Suivi mensuel & projection composée",
                        tint = FolioMint,
                        selected = dcaEnabled.value,
                        onClick = { dcaEnabled.value = true }
                    )
                    VectorChoiceCard(
                        icon = Icons.Rounded.Bolt,
                        title = "Non / ponctuel",
                        subtitle = "Investissements à la carte",
                        tint = FolioMuted,
                        selected = !dcaEnabled.value,
                        onClick = { dcaEnabled.value = false }
                    )
                    // The amount, frequency and day fields appear only while DCA is on. Their
                    // values stay in state when it is switched off and reappear unchanged.
                    if (dcaEnabled.value) {
                        Card(
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = FolioSurface),
                            border = BorderStroke(1.dp, FolioBorder)
                        ) {
                            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                // Digits and decimal separators (',' or '.') are kept, other characters are
                                // dropped and the length is capped at seven, so "1 500,00" yields "1500,00".
                                // A comma is read as a point when the amount is sent.
                                OutlinedTextField(
                                    value = dcaMonthly.value,
                                    onValueChange = { v -> dcaMonthly.value = v.filter { it.isDigit() || it == ',' || it == '.' }.take(7) },
                                    modifier = Modifier.fillMaxWidth(),
                                    label = { Text("Montant (€)") },
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                    singleLine = true
                                )
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // Each chip stores its id in dcaFrequency. The label gets a
                                    // fixed 86dp width with its text centered inside it, so all
                                    // three labels take the same space.
                                    listOf("monthly" to "Mensuel", "biweekly" to "2 sem.", "weekly" to "Hebdo").forEach { (id, label) ->
                                        FilterChip(
                                            selected = dcaFrequency.value == id,
                                            onClick = { dcaFrequency.value = id },
                                            label = {
                                                Text(
                                                    label,
                                                    fontSize = 12.sp,
                                                    fontWeight = FontWeight.Bold,
                                                    maxLines = 1,
                                                    modifier = Modifier
                                                        .width(86.dp)
                                                        .wrapContentWidth()
                                                )
                                            }
                                        )
                                    }
                                }
                                // Digits are clamped to 1..28 on every keystroke: "0" becomes "1"
                                // and "45" becomes "28", and typing 3 then 5 gives "35" and so
                                // "28". An empty field stays empty, because toIntOrNull returns
                                // null and the raw digits are kept.
                                OutlinedTextField(
                                    value = dcaDay.value,
                                    onValueChange = { v ->
                                        val digits = v.filter { it.isDigit() }
                                        val clamped = digits.toIntOrNull()?.coerceIn(1, 28)
                                        dcaDay.value = clamped?.toString() ?: digits
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    label = { Text("Jour d'exécution (1-28)") },
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                    singleLine = true
                                )
                            }
                        }
                    }
                }
                4 -> {
                    Card(
                        shape = RoundedCornerShape(18.dp),
                        colors = CardDefaults.cardColors(containerColor = FolioSurface),
                        border = BorderStroke(1.dp, FolioBorder)
                    ) {
                        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Text("Récapitulatif", color = FolioText, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
                            // Titles appear in ENVELOPE_OPTIONS order, not in selection order. An
                            // id with no matching option is left out here but is still saved.
                            Text(
                                "Enveloppes : ${ENVELOPE_OPTIONS.filter { it.id in selectedEnvs }.joinToString(" · ") { it.title }}",
                                color = FolioText,
                                fontSize = 14.sp
                            )
                            // Falls back to the text Croissance when goal holds an id missing from
                            // GOAL_OPTIONS, for example one from the initial profile.
                            Text(
                                "Objectif : ${GOAL_OPTIONS.firstOrNull { it.id == goal.value }?.title ?: "Croissance"} (${horizon.floatValue.toInt()} ans)",
                                color = FolioText,
                                fontSize = 14.sp
                            )
                            // Blank fields are shown as 0 and 5, matching the defaults the save
                            // applies.
                            Text(
                                if (dcaEnabled.value) "DCA actif : ${dcaMonthly.value.ifBlank { "0" }} € (le ${dcaDay.value.ifBlank { "5" }} du mois)" else "DCA désactivé",
                                color = FolioMintLight,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            HorizontalDivider(color = FolioBorder)
                            Text(
                                "Ton espace démarre vierge. Ajoute tes titres, importe un CSV ou partage un avis d'opéré PDF pour synchroniser automatiquement ton PRU.",
                                color = FolioMuted,
                                fontSize = 13.sp
                            )
                        }
                    }
                }
            }

            // The message stays visible across step changes until the next save attempt clears it.
            error.value?.let {
                Text(it, color = FolioRoseLight, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Back is hidden on step 1, so step never drops below 1.
            if (step.intValue > 1) {
                OutlinedButton(
                    onClick = { step.intValue -= 1 },
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp),
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(1.dp, FolioBorder)
                ) { Text("Retour", fontWeight = FontWeight.Bold) }
            }
            // On steps 1 to 3 this button only advances; on step 4 it saves. It is disabled while
            // saving, so a second tap cannot start another request.
            Button(
                onClick = {
                    if (step.intValue < 4) {
                        step.intValue += 1
                    } else {
                        // saving is set and the old error cleared before the launch, so the label
                        // and the disabled state change on this same click.
                        saving.value = true
                        error.value = null
                        scope.launch {
                            try {
                                // The profile is always sent with completed = true. dcaMonthly
                                // becomes 0.0 whenever DCA is off or the text is empty, so "300"
                                // with DCA off saves 0.0. dcaDay is clamped to 1..28 again and
                                // defaults to 5 when empty, and the frequency is sent as selected
                                // even with DCA off.
                                api.saveOnboarding(
                                    OnboardingProfile(
                                        completed = true,
                                        envelopes = selectedEnvs.toList(),
                                        goal = goal.value,
                                        horizonYears = horizon.floatValue.toInt(),
                                        dcaEnabled = dcaEnabled.value,
                                        dcaMonthly = dcaMonthly.value.replace(',', '.').toDoubleOrNull()?.takeIf { dcaEnabled.value } ?: 0.0,
                                        dcaFrequency = dcaFrequency.value,
                                        dcaDay = dcaDay.value.toIntOrNull()?.coerceIn(1, 28) ?: 5
                                    )
                                )
                                // This line runs only after saveOnboarding returns without
                                // throwing. On failure, control goes to catch and the screen stays
                                // on step 4.
                                onCompleted()
                            } catch (e: Exception) {
                                // Any exception becomes a message shown under the content; a null
                                // exception message falls back to erreur.
                                error.value = "Enregistrement impossible : ${e.message ?: "erreur"}"
                            } finally {
                                // finally re-enables the button after both success and failure.
                                saving.value = false
                            }
                        }
                    }
                },
                modifier = Modifier
                    .weight(1.4f)
                    .height(50.dp),
                enabled = !saving.value,
                shape = RoundedCornerShape(12.dp)
            ) {
                // The saving label takes precedence over the step-4 label.
                Text(
                    when {
                        saving.value -> "Création…"
                        step.intValue == 4 -> "Lancer mon espace"
                        else -> "Continuer"
                    },
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Draws a full-width selectable row made of a tinted icon tile, a title and subtitle, and a round
 * check mark. It holds no state: selected only changes the colors, and taps are reported through
 * onClick.
 */
@Composable
private fun VectorChoiceCard(
    icon: ImageVector,
    title: String,
    subtitle: String,
    tint: Color,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Selected rows get an indigo border and a 16% indigo fill; unselected rows use the plain
    // surface and border colors.
    val border = if (selected) FolioIndigo else FolioBorder
    val bg = if (selected) FolioIndigo.copy(alpha = 0.16f) else FolioSurface
    // clip comes before background and clickable, so the fill and the touch ripple follow the 14dp
    // rounded corners. clickable comes before padding, so the padded edge also responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(bg)
            .border(1.5.dp, border, RoundedCornerShape(14.dp))
            .clickable { onClick() }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The tile shows the option tint at 20% alpha behind the full-tint icon.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(tint.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = tint,
                modifier = Modifier.size(20.dp)
            )
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text the remaining width, which pushes the check circle to the
        // right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = FolioText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = FolioMuted, fontSize = 12.sp)
        }
        // When selected, this is a filled indigo circle with a white check; otherwise it is an
        // empty circle outlined in the border color.
        Box(
            modifier = Modifier
                .size(22.dp)
                .clip(CircleShape)
                .background(if (selected) FolioIndigo else Color.Transparent)
                .border(1.5.dp, if (selected) FolioIndigo else FolioBorder, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            if (selected) {
                Icon(Icons.Rounded.Check, contentDescription = null, tint = Color.White, modifier = Modifier.size(14.dp))
            }
        }
    }
}
