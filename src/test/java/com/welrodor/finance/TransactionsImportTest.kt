/*
 * Tab 2's transactions and CSV import, and a trade notice shared to the app: analysed (multipart
 * upload), edited and confirmed.
 */
package com.welrodor.finance

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TransactionsImportTest : AppTestBase() {
    /**
     * Opens the PEA envelope from the portfolio fixture and waits until its transaction form is
     * shown.
     */
    private fun openPea() {
        routes["GET /api/v2/dashboard"] = { 200 to dashboard(extra = portfolio) }
        launch()
        waitForText("PEA Bourse")
        click("PEA Bourse")
        waitForText("Ajouter la transaction")
    }

    @Test fun transactionAddedAndDeleted() {
        openPea()
        // The seeded transaction shows as "date · type ticker".
        waitForText("2026-12-01 · ACHAT CW8")
        click("VERSEMENT")
        compose.onNodeWithText("Montant (€)").performTextReplacement("250")
        click("Ajouter la transaction")
        val sent = body("/api/v2/transactions")
        // The transaction must go to the opened envelope, e1, with type VERSEMENT and today's
        // date, since no date was entered.
        assertEquals(listOf("e1", "VERSEMENT", LocalDate.now().toString()), listOf("envelope_id", "type", "date").map { sent.getString(it) })
        assertEquals(250.0, sent.getDouble("amount"), 0.0)
        // The "✕" of the seeded row must send a DELETE for t1.
        click("✕")
        compose.waitUntil(8_000) { requests.any { it.method == "DELETE" && it.path == "/api/v2/transactions?id=t1" } }
    }

    @Test fun csvImportShowsCountAndRefusedLinesAfterTheReload() {
        var imported = false
        // imported flips when the import request arrives. The dashboard route set after openPea
        // reads it, so only fetches made after the import return the extra position.
        routes["POST /api/v2/import/csv"] = { imported = true; 200 to """{"ok":true,"imported":2,"errors":["Ligne 4 : illisible"]}""" }
        openPea()
        routes["GET /api/v2/dashboard"] = { 200 to dashboard(extra = if (!imported) portfolio else portfolio.replace(""""positions":[""",
            """"positions":[{"id":"p2","envelope_id":"e1","ticker":"EWLD","name":"World PEA","qty":2,"pru":500,"current":500,"value":1000},""")) }
        // One header line and one data row, separated by semicolons.
        val csv = "date;type;ticker;qty;price;fees\n2026-12-01;ACHAT;EWLD;2;500;1"
        compose.onNodeWithText("Opérations (CSV)").performTextReplacement(csv)
        click("Importer le CSV")
        waitForText("World PEA")
        // The import summary, with its count and refused line, must still be shown after that
        // reload.
        compose.onNodeWithText("2 opération(s) importée(s)", substring = true).assertExists()
        compose.onNodeWithText("Ligne 4 : illisible", substring = true).assertExists()
        // The CSV text must be sent unchanged.
        assertEquals(csv, body("/api/v2/import/csv").getString("csv"))
    }

    @Test fun sharedNoticeIsAnalysedEditedAndConfirmed() {
        routes["GET /api/v2/dashboard"] = { 200 to dashboard(extra = portfolio) }
        routes["POST /api/v2/import/avis/analyze"] = { 200 to """{"ok":true,"operation":{"type":"ACHAT","ticker":"CW8",
            "date":"2026-12-15","qty":3,"price":520.5,"fees":1.99,"amount":1563.49}}""" }
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        // A small file starting with a PDF header is shared through ACTION_SEND with an
        // EXTRA_STREAM file URI, as another app would share a notice.
        val pdf = File(ctx.cacheDir, "avis.pdf").apply { writeText("%PDF-1.4 avis") }
        launch(intent = Intent(ctx, MainActivity::class.java).setAction(Intent.ACTION_SEND).setType("application/pdf")
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf)))
        waitForText("Avis d'opéré")
        // The analysis upload is made at launch, before the notice screen shows. It must be
        // multipart and name the file avis.pdf.
        val upload = requests.first { it.path == "/api/v2/import/avis/analyze" }
        assertTrue(upload.getHeader("Content-Type")!!.startsWith("multipart/form-data"))
        // The recorded body is an okio Buffer, and clone() reads a copy of it so the original
        // stays unread.
        assertTrue(upload.body.clone().readUtf8().contains("filename=\"avis.pdf\""))
        // Only the quantity is edited, from 3 to 4. The confirmed operation must carry 4 together
        // with the analysed type, ticker, date, price and fees, for envelope e1.
        compose.onNodeWithText("Quantité").performTextReplacement("4")
        click("Confirmer")
        val sent = body("/api/v2/import/avis/confirm")
        assertEquals("e1", sent.getString("envelope_id"))
        val op = sent.getJSONObject("operation")
        assertEquals(listOf("ACHAT", "CW8", "2026-12-15"), listOf("type", "ticker", "date").map { op.getString(it) })
        assertEquals(listOf(4.0, 520.5, 1.99), listOf("qty", "price", "fees").map { op.getDouble(it) })
    }
}
