/*
 * FinanceApi's rules that every call rests on: a 401 on an authenticated call clears the session,
 * an "ok": false reply becomes the server's message, and a partial dashboard parses with defaults.
 */
package com.welrodor.finance.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class FinanceApiTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own started server and its
     * own store.
     */
    private val server = MockWebServer().apply { start() }
    private val store = SessionStore(ApplicationProvider.getApplicationContext()).apply {
        // The trailing slash is trimmed from the mock server's URL before it is set as the server
        // address.
        serverUrl = server.url("").toString().trimEnd('/')
        // A saved token makes this session authenticated, so the 401 tests can check whether it
        // survives.
        saveToken("tok")
    }
    private val api = FinanceApi(store)

    /**
     * Stops the server after each test.
     */
    @After fun stop() = server.shutdown()

    /**
     * Queues one reply, runs the call, and returns the IOException's message, or "no error" if the
     * call succeeds. Any other exception type is not caught and fails the test.
     */
    private fun failure(code: Int, body: String, call: suspend () -> Unit): String {
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))
        return try { runBlocking { call() }; "no error" } catch (e: IOException) { e.message!! }
    }

    @Test fun unauthorizedClearsSessionButFailedLoginKeepsIt() {
        // A 401 on login must keep the saved token, while a 401 on the dashboard must clear it. In
        // both cases the server's message becomes the error.
        assertEquals("Identifiants invalides", failure(401, """{"ok":false,"error":"Identifiants invalides"}""") { api.login("a@b.fr", "x") })
        assertEquals("tok", store.token)
        assertEquals("Session invalide", failure(401, """{"ok":false,"error":"Session invalide"}""") { api.fetchDashboard() })
        assertNull(store.token)
    }

    @Test fun okFalseOrBadStatusGivesTheServerMessageOrTheStatus() {
        // A 200 reply with "ok": false is still an error, carrying the server's message.
        assertEquals("Nom requis", failure(200, """{"ok":false,"error":"Nom requis"}""") { api.upsertEnvelope("", "", "pea", "live", "", 0.0) })
        // A non-JSON 500 reply must give the status in a fixed message. The token stays, since
        // only a 401 clears it.
        assertEquals("Erreur serveur (500)", failure(500, "<html>oops</html>") { api.deleteEnvelope("e1") })
        assertEquals("tok", store.token)
    }

    @Test fun partialDashboardParsesWithDefaults() {
        // The user has only an id, the envelope has no name or mode, the position has a null
        // current, and the second DCA log has no done.
        server.enqueue(MockResponse().setBody("""{"user":{"id":"u1"},"envelopes":[{"id":"e1","positions":[{"ticker":"CW8","current":null}]}],
            "dca_logs":[{"month":"2026-12","done":1},{"month":"2026-11"}]}"""))
        val d = runBlocking { api.fetchDashboard() }
        assertEquals("Utilisateur", d.user.displayName)
        assertEquals(listOf("growth", "10", "5"), listOf(d.profile.goal, "${d.profile.horizonYears}", "${d.profile.dcaDay}"))
        assertEquals("manual", d.envelopes[0].mode)
        // The missing name falls back to the ticker, and current stays null rather than becoming
        // 0.
        assertEquals("CW8", d.envelopes[0].positions[0].name)
        assertNull(d.envelopes[0].positions[0].current)
        // done 1 maps to true, and a missing done maps to false.
        assertEquals(listOf(true, false), d.dcaLogs.map { it.done })
        assertEquals(WidgetConfig(), d.widgetConfig)
        // The fetched dashboard must also be cached; == uses the objects' equals.
        assertTrue(api.getCachedDashboard() == d)
    }
}
