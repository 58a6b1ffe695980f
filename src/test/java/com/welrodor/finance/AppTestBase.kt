/*
 * Test base: a MockWebServer that answers each "METHOD /path" from a table (default {"ok":true})
 * and records every request, and MainActivity started against it with or without a stored token.
 * Replies come 100 ms late, so that the state a reply sets does not race the screen's composition.
 */
package com.welrodor.finance

import android.content.Intent
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welrodor.finance.data.SessionStore
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Rule

abstract class AppTestBase {
    @get:Rule val compose = createEmptyComposeRule()

    val server = MockWebServer()
    val store = SessionStore(ApplicationProvider.getApplicationContext())
    /** Replies by "METHOD /path" (query left out); a reply is (status, body). */
    val routes = mutableMapOf<String, () -> Pair<Int, String>>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                val (code, body) = routes["${request.method} ${request.requestUrl!!.encodedPath}"]?.invoke() ?: (200 to """{"ok":true}""")
                return MockResponse().setResponseCode(code).setBody(body).setHeadersDelay(100, TimeUnit.MILLISECONDS)
            }
        }
        server.start()
        store.serverUrl = server.url("").toString().trimEnd('/')
    }

    // The server is left running after the test: a reload that the test started may still reach it.

    fun launch(token: String? = "tok", intent: Intent? = null): ActivityScenario<MainActivity> {
        if (token != null) store.saveToken(token)
        return if (intent != null) ActivityScenario.launch(intent) else ActivityScenario.launch(MainActivity::class.java)
    }

    /** Pending snapshot changes are sent first: a coroutine may set state from an IO thread. */
    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(8_000) {
        Snapshot.sendApplyNotifications()
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Clicks the node with this text, scrolled into view first where it sits in a scrolling parent. */
    fun click(text: String) {
        val node = compose.onNodeWithText(text)
        try { node.performScrollTo() } catch (_: AssertionError) {}
        node.performClick()
    }

    /** The JSON body of the last request to path (method POST unless told). */
    fun body(path: String, method: String = "POST"): JSONObject {
        compose.waitUntil(8_000) { requests.any { it.method == method && it.requestUrl!!.encodedPath == path } }
        return JSONObject(requests.last { it.method == method && it.requestUrl!!.encodedPath == path }.body.readUtf8())
    }

    /** Two envelopes: a live PEA with one position, and a manual savings account. */
    val portfolio = ""","summary":{"gross_assets":15000,"total_debt":2000,"net_wealth":13000,"live_value":12000,"live_cost":10500,
        "live_pnl":1500,"live_pnl_pct":14.29,"daily_pnl":-40,"daily_pnl_pct":-0.33},
        "history":[{"date":"2026-12-17","net_wealth":12900},{"date":"2026-12-18","net_wealth":13000}],
        "envelopes":[{"id":"e1","name":"PEA Bourse","type":"pea","mode":"live","value":12000,"pnl":1500,"pnl_pct":14.29,
          "positions":[{"id":"p1","envelope_id":"e1","ticker":"CW8","name":"MSCI World","qty":20,"pru":525,"current":600,
            "value":12000,"cost":10500,"pnl":1500,"pnl_pct":14.29}]},
         {"id":"e2","name":"Livret A","type":"livrets","mode":"manual","manual_value":3000,"value":3000}],
        "transactions":[{"id":"t1","envelope_id":"e1","date":"2026-12-01","type":"ACHAT","ticker":"CW8","amount":5250}]"""

    fun dashboard(onboardingDone: Boolean = true, extra: String = "") = """{"ok":true,"generated_at":"2026-12-18",
        "user":{"id":"u1","email":"alice@example.org","display_name":"Alice","onboarding_done":$onboardingDone},
        "profile":{"envelopes":["pea"],"goal":"growth","horizon_years":10,"dca_enabled":true,"dca_monthly":300}$extra}"""
}
