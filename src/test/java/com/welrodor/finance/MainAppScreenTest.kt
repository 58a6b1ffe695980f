/*
 * The main screen's frame, Home and Settings, from MainActivity with a stored token: figures and
 * envelopes, add an envelope, profile, pairing code, widget settings, redo onboarding, sign out.
 */
package com.welrodor.finance

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.welrodor.finance.data.Formatters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Every test starts on Home, signed in with a stored token and the two-envelope portfolio.
 */
@RunWith(AndroidJUnit4::class)
class MainAppScreenTest : AppTestBase() {
    @Before fun start() {
        routes["GET /api/v2/dashboard"] = { 200 to dashboard(extra = portfolio) }
        launch()
        waitForText("Bonjour Alice")
    }

    /**
     * Counts dashboard fetches, so that a test can prove a reload happened after its action.
     */
    private fun dashboardFetches() = requests.count { it.path == "/api/v2/dashboard" }

    @Test fun homeShowsFiguresAndEnvelopesAndOpensOne() {
        // Net wealth 13000, gross assets 15000 and debt 2000 are checked in the same formatting
        // the app uses.
        for (text in listOf(Formatters.eur(13000.0), Formatters.eur(15000.0), Formatters.eur(2000.0), "PEA Bourse", "Livret A")) waitForText(text)
        // The daily change is shown as the signed amount followed by its percentage in brackets.
        waitForText("${Formatters.signedEur(-40.0)} (${Formatters.pct(-0.33)})")
        click("Livret A")
        // Opening an envelope selects the Positions tab.
        compose.onNodeWithText("Positions").assertIsSelected()
    }

    @Test fun addEnvelopePostsItThenReloads() {
        val before = dashboardFetches()
        click("Ajouter une enveloppe")
        compose.onNodeWithText("Nom").performTextReplacement("Mon CTO")
        click("CTO")
        click("Créer")
        val sent = body("/api/v2/envelopes")
        // Picking the CTO chip sends type "cto"; mode is expected to be "live".
        assertEquals(listOf("Mon CTO", "cto", "live"), listOf("name", "type", "mode").map { sent.getString(it) })
        compose.waitUntil(8_000) { dashboardFetches() > before }
    }

    @Test fun profileSavesNameAndDcaAmount() {
        // The reply carries the new name, and the screen confirms the update.
        routes["POST /api/v2/onboarding"] = { 200 to """{"ok":true,"user":{"display_name":"Alice B."}}""" }
        click("Settings")
        compose.onNodeWithText("Nom affiché").performTextReplacement("Alice B.")
        compose.onNodeWithText("Montant mensuel (€)").performTextReplacement("450,5")
        click("Enregistrer le profil")
        waitForText("Profil mis à jour ✓")
        val sent = body("/api/v2/onboarding")
        assertEquals("Alice B.", sent.getString("display_name"))
        // "450,5" is sent as 450.5.
        assertEquals(450.5, sent.getDouble("dca_monthly"), 0.0)
        // The goal nobody edited is sent back from the loaded profile unchanged.
        assertEquals("growth", sent.getString("goal"))
    }

    @Test fun pairingCodeIsShown() {
        routes["POST /api/v2/auth/pair/create"] = { 200 to """{"ok":true,"code":"K7Q2ZP"}""" }
        click("Settings")
        click("Générer un code")
        waitForText("K7Q2ZP")
    }

    /**
     * Theme, font size and scope chosen here go to the server and are also kept in the local
     * store.
     */
    @Test fun widgetSettingsAreSavedAndApplied() {
        click("Settings")
        click("Ardoise")
        click("Grande")
        click("Livret A")
        click("Appliquer au widget")
        waitForText("Widget mis à jour et synchronisé ✓")
        val sent = body("/api/v2/widget-config")
        // Picking Livret A sets the scope to its id e2.
        assertEquals(listOf("slate_dark", "large", "e2"), listOf("theme", "font_scale", "scope").map { sent.getString(it) })
        assertEquals("slate_dark", store.getWidgetConfig().theme)
        // Applying the settings also fetches the widget's data for that scope.
        assertTrue(requests.any { it.path == "/api/v2/widget?scope=e2" })
    }

    @Test fun redoOnboardingShowsIt() {
        click("Settings")
        click("Refaire l'onboarding")
        waitForText("Quelles enveloppes suivre ?")
    }

    /**
     * Signing out calls logout, clears the stored token and returns to sign-in.
     */
    @Test fun signOutClearsTokenAndShowsSignIn() {
        click("Settings")
        click("Se déconnecter")
        waitForText("Se connecter")
        assertNull(store.token)
        assertTrue(requests.any { it.path == "/api/v2/auth/logout" })
    }
}
