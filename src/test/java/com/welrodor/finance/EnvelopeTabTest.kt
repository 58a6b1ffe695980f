/*
 * Tab 2, an envelope opened from Home: its positions, add / edit / delete a position, a title's
 * price history, a manual envelope's value, deleting the envelope, and a refused save.
 */
package com.welrodor.finance

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.welrodor.finance.data.Formatters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Every test starts inside the PEA envelope, opened from Home, using the two-envelope portfolio.
 */
@RunWith(AndroidJUnit4::class)
class EnvelopeTabTest : AppTestBase() {
    @Before fun openPea() {
        routes["GET /api/v2/dashboard"] = { 200 to dashboard(extra = portfolio) }
        launch()
        waitForText("PEA Bourse")
        click("PEA Bourse")
        waitForText("Ajouter une position")
    }

    /**
     * Replaces the whole text, unlike performTextInput, which appends; the edit form starts with
     * its fields already filled.
     */
    private fun field(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)

    @Test fun positionsAreListedWithTheirFigures() {
        // CW8 is the envelope's only position, so its weight is 100 %.
        for (text in listOf("CW8", "MSCI World", Formatters.eur2(12000.0), "Poids 100 %")) waitForText(text)
        // The logo is requested by ticker once the position is listed.
        compose.waitUntil(8_000) { requests.any { it.path == "/api/v2/logo?ticker=CW8" } }
    }

    @Test fun addPositionSendsUpperCaseTickerAndRecordsTransaction() {
        click("Ajouter une position")
        // Typed in lower case here, and expected upper-cased in the request.
        compose.onNodeWithText("Ticker").performTextInput("ai.pa")
        field("Nom", "Air Liquide")
        field("Quantité", "5")
        field("PRU (€)", "150,5")
        // The form's single toggle; switching it on is what sets record_transaction to true.
        compose.onNode(isToggleable()).performClick()
        // Counted before saving, so the wait at the end proves a reload after the save and not the
        // first load.
        val fetches = requests.count { it.path == "/api/v2/dashboard" }
        click("Enregistrer")
        val sent = body("/api/v2/positions")
        assertEquals(listOf("AI.PA", "e1"), listOf(sent.getString("ticker"), sent.getString("envelope_id")))
        assertEquals(listOf(5.0, 150.5), listOf(sent.getDouble("qty"), sent.getDouble("pru")))
        assertTrue(sent.getBoolean("record_transaction"))
        compose.waitUntil(8_000) { requests.count { it.path == "/api/v2/dashboard" } > fetches }
    }

    /**
     * Editing an existing position must send its id p1, together with the changed quantity.
     */
    @Test fun editPositionSendsItsId() {
        click("Modifier")
        waitForText("Modifier CW8")
        field("Quantité", "25")
        click("Enregistrer")
        val sent = body("/api/v2/positions")
        assertEquals("p1", sent.getString("id"))
        assertEquals(25.0, sent.getDouble("qty"), 0.0)
    }

    @Test fun deletePosition() {
        click("Modifier")
        click("Supprimer")
        // The position is deleted by its id, passed in the query.
        compose.waitUntil(8_000) { requests.any { it.method == "DELETE" && it.path == "/api/v2/positions?id=p1" } }
    }

    /**
     * Clicking the title's name loads its history, and the 52-week high and low come from the
     * reply's high_52w and low_52w.
     */
    @Test fun priceHistoryShowsRange() {
        routes["GET /api/v2/title-history"] = { 200 to """{"ok":true,"ticker":"CW8","low_52w":480,"high_52w":610,
            "points":[{"date":"2026-06-01","value":480},{"date":"2026-12-18","value":600}]}""" }
        click("MSCI World")
        waitForText("Plus haut 52 sem.")
        waitForText(Formatters.eur2(610.0))
        waitForText(Formatters.eur2(480.0))
    }

    /**
     * The manual envelope takes "3500,5" as 3500.5 and posts it with its id and manual mode.
     */
    @Test fun manualValueIsSaved() {
        click("Livret A")
        field("Valeur (€)", "3500,5")
        click("Enregistrer la valeur")
        val sent = body("/api/v2/envelopes")
        assertEquals(listOf("e2", "manual"), listOf(sent.getString("id"), sent.getString("mode")))
        assertEquals(3500.5, sent.getDouble("manual_value"), 0.0)
    }

    /**
     * After the envelope is deleted the app returns to Home, where the greeting appears again.
     */
    @Test fun deleteEnvelopeGoesBackHome() {
        click("Supprimer l'enveloppe")
        compose.waitUntil(8_000) { requests.any { it.method == "DELETE" && it.path == "/api/v2/envelopes?id=e1" } }
        waitForText("Bonjour Alice")
    }

    /**
     * A 400 reply must leave the edit dialog open, still titled "Modifier CW8", with the server's
     * message shown in it.
     */
    @Test fun refusedSaveKeepsTheDialogOpenWithTheMessage() {
        routes["POST /api/v2/positions"] = { 400 to """{"ok":false,"error":"Ticker inconnu"}""" }
        click("Modifier")
        click("Enregistrer")
        waitForText("Ticker inconnu")
        waitForText("Modifier CW8")
    }
}
