/*
 * The sign-in screen from MainActivity with no stored token: sign in, create an account, guest
 * space, pairing-code claim, server address, and a refused sign-in.
 */
package com.welrodor.finance

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Every test starts on the sign-in screen with no stored token, and the main screen reached
 * afterwards is recognised by its "Home" label.
 */
@RunWith(AndroidJUnit4::class)
class AuthScreenTest : AppTestBase() {
    /**
     * One reply shared by login, register, guest and pairing claim; the new token and a finished
     * onboarding send the app straight to the main screen.
     */
    private val signedIn = """{"ok":true,"token":"new-token","user":{"id":"u1","onboarding_done":true}}"""

    /**
     * The dashboard route is set before launch, so that the main screen can load once a test has
     * signed in; a null token means launch stores none.
     */
    @Before fun dashboardRoute() {
        routes["GET /api/v2/dashboard"] = { 200 to dashboard() }
        launch(token = null)
        waitForText("Se connecter")
    }

    /**
     * Appends the text to the field carrying this label; the sign-in fields start empty, so
     * appending fills them.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    @Test fun signInStoresTokenAndShowsMainScreen() {
        routes["POST /api/v2/auth/login"] = { 200 to signedIn }
        type("Email", "alice@example.org")
        type("Mot de passe", "secret")
        compose.onNodeWithText("Se connecter").performClick()
        waitForText("Home")
        assertEquals("secret", body("/api/v2/auth/login").getString("password"))
        assertEquals("new-token", store.token)
        // The dashboard fetch made after sign-in must already carry the token that the login reply
        // returned.
        assertEquals("Bearer new-token", requests.last { it.path == "/api/v2/dashboard" }.getHeader("Authorization"))
    }

    @Test fun createAccountSendsNameEmailAndPassword() {
        routes["POST /api/v2/auth/register"] = { 200 to signedIn }
        compose.onNodeWithText("Inscription").performClick()
        type("Nom affiché", "Alice")
        type("Email", "alice@example.org")
        type("Mot de passe", "secret")
        compose.onNodeWithText("Créer mon compte").performClick()
        waitForText("Home")
        val sent = body("/api/v2/auth/register")
        // Each sent key is checked against the text typed into its field, in the same order.
        assertEquals(listOf("Alice", "alice@example.org", "secret"), listOf("display_name", "email", "password").map { sent.getString(it) })
    }

    @Test fun guestSpaceOpensASession() {
        routes["POST /api/v2/auth/guest"] = { 200 to signedIn }
        compose.onNodeWithText("Créer mon espace vierge").performClick()
        waitForText("Home")
        // The guest space sends the fixed name "Mon espace" without the user typing any name.
        assertEquals("Mon espace", body("/api/v2/auth/guest").getString("display_name"))
        assertEquals("new-token", store.token)
    }

    /**
     * The leading space and lower-case letters typed here must arrive as "AB12C".
     */
    @Test fun pairingCodeIsSentTrimmedAndUpperCased() {
        routes["POST /api/v2/auth/pair/claim"] = { 200 to signedIn }
        compose.onNodeWithText("Appairer").performClick()
        type("Code d'appairage", " ab12c")
        compose.onNodeWithText("Lier mon compte").performClick()
        waitForText("Home")
        assertEquals("AB12C", body("/api/v2/auth/pair/claim").getString("code"))
    }

    @Test fun requestsGoToTheServerAddressTyped() {
        // A second server with one queued 401; the route table belongs only to the base server, so
        // a request reaching this one proves the typed address is used.
        val other = MockWebServer().apply { enqueue(MockResponse().setResponseCode(401).setBody("""{"ok":false,"error":"Inconnu ici"}""")) }
        compose.onNodeWithText("Serveur :", substring = true).performClick()
        compose.onNodeWithText("Adresse du serveur").performTextReplacement(other.url("").toString().trimEnd('/'))
        compose.onNodeWithText("Se connecter").performClick()
        waitForText("Inconnu ici")
        assertEquals("/api/v2/auth/login", other.takeRequest().path)
        // The typed address is also stored, without its trailing slash.
        assertEquals(other.url("").toString().trimEnd('/'), store.serverUrl)
        other.shutdown()
    }

    /**
     * The server's error text is shown as it is, and a refused sign-in must leave the store
     * without a token.
     */
    @Test fun refusedSignInShowsServerMessageAndStoresNoToken() {
        routes["POST /api/v2/auth/login"] = { 401 to """{"ok":false,"error":"Email ou mot de passe incorrect"}""" }
        compose.onNodeWithText("Se connecter").performClick()
        waitForText("Email ou mot de passe incorrect")
        assertNull(store.token)
    }
}
