/*
 * The app's start: the sign-in screen without a token, else the dashboard fetched and the
 * onboarding or the main screen as the user's onboarding_done says; then the onboarding itself.
 */
package com.welrodor.finance

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest : AppTestBase() {
    @Test fun withoutTokenShowsSignIn() {
        // With no token, the sign-in screen must appear and no request at all may be made, not
        // even the dashboard fetch.
        launch(token = null)
        waitForText("Se connecter")
        assertEquals(0, requests.size)
    }

    @Test fun withTokenFetchesDashboardAndShowsMainScreen() {
        routes["GET /api/v2/dashboard"] = { 200 to dashboard() }
        launch()
        waitForText("Home")
        // The first request must carry the token that launch() stores by default, "tok", as a
        // Bearer header. The fetched dashboard must then be cached in the store.
        assertEquals("Bearer tok", requests.first().getHeader("Authorization"))
        assertNotNull(store.dashboardJson)
    }

    @Test fun onboardingSavesTheFourStepsThenShowsMainScreen() {
        // The route lambda reads the captured done on every call. The first fetch reports
        // onboarding as not done, and any fetch after the POST reports it done, which lets the app
        // reach "Home".
        var done = false
        routes["GET /api/v2/dashboard"] = { 200 to dashboard(onboardingDone = done) }
        routes["POST /api/v2/onboarding"] = { done = true; 200 to """{"ok":true,"user":{"onboarding_done":true}}""" }
        launch()
        waitForText("Quelles enveloppes suivre ?")
        compose.onNodeWithText("CTO").performClick()
        // The two steps are accepted as they are, so goal "growth" and horizon 10 are the defaults
        // checked below.
        repeat(2) { compose.onNodeWithText("Continuer").performClick() }
        compose.onNodeWithText("Montant (€)").performTextClearance()
        "250,50".forEach { compose.onNodeWithText("Montant (€)").performTextInput(it.toString()) }
        compose.onNodeWithText("Continuer").performClick()
        compose.onNodeWithText("Lancer mon espace").performClick()
        val sent = body("/api/v2/onboarding")
        assertEquals("""["pea","cto"]""", sent.getJSONArray("envelopes").toString())
        assertEquals("growth", sent.getString("goal"))
        assertEquals(10, sent.getInt("horizon_years"))
        assertEquals(250.5, sent.getDouble("dca_monthly"), 0.0)
        // Frequency "monthly" and day 5 are never touched, so they are the defaults.
        assertEquals("monthly", sent.getString("dca_frequency"))
        assertEquals(5, sent.getInt("dca_day"))
        waitForText("Home")
    }
}
