/*
 * Wraps a personal-finance server's HTTP API for the Android app, turning each call into a suspend
 * function that runs on the IO dispatcher and returns parsed model objects. Nearly every call goes
 * through requestJson, which adds the bearer token from SessionStore, picks the HTTP method,
 * treats a non-2xx status or an "ok": false body as an IOException, and clears the session on a
 * 401. The auth calls (login, register, guest, claimPairingCode) store the token that all later
 * calls need. The dashboard and widget snapshot are cached as raw JSON in the same store, and the
 * getCached methods parse that JSON again without any network access.
 */
package com.welrodor.finance.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shares one SessionStore with the rest of the app, which supplies the server base URL and token
 * and holds the cached JSON and widget config that this class writes.
 */
class FinanceApi(private val store: SessionStore) {
    private val jsonType = "application/json; charset=utf-8".toMediaType()
    /**
     * A single client is reused by every request so that OkHttp can pool connections; all calls
     * block on execute, so callers must stay off the main thread.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Plain string concatenation with no slash handling, so callers pass paths that start with "/"
     * and already carry any URL-encoded query string.
     */
    private fun url(path: String): String {
        return store.serverUrl + path
    }

    /**
     * Blocking JSON round trip shared by most endpoints; it returns the parsed body on success and
     * throws IOException with a user-facing message on failure.
     */
    private fun requestJson(
        path: String,
        method: String = "GET",
        body: JSONObject? = null,
        auth: Boolean = true,
    ): JSONObject {
        val builder = Request.Builder().url(url(path))
        if (auth) {
            // When auth is needed and no token is stored, it fails before any network traffic with
            // the same message an expired session gives.
            val token = store.token ?: throw IOException("Session expirée")
            builder.header("Authorization", "Bearer $token")
        }
        // Only POST sends a body, and a null body becomes "{}"; any method string other than POST
        // or DELETE falls back to GET and ignores the body.
        if (method == "POST") {
            builder.post((body?.toString() ?: "{}").toRequestBody(jsonType))
        } else if (method == "DELETE") {
            builder.delete()
        } else {
            builder.get()
        }
        // use closes the response, and so its connection, even when the block throws or returns.
        client.newCall(builder.build()).execute().use { resp ->
            val raw = resp.body?.string() ?: "{}"
            // A body that isn't valid JSON, such as an HTML error page, becomes an empty object,
            // so the status check below still runs and the fallback message is used.
            val j = try { JSONObject(raw) } catch (_: Exception) { JSONObject() }
            // A missing "ok" key counts as success, so only an explicit false fails a 2xx reply;
            // for example, a 200 reply with {"ok":false,"error":"x"} throws IOException("x").
            if (!resp.isSuccessful || j.optBoolean("ok", true) == false) {
                // Only authenticated calls wipe the session on a 401, so a failed login never
                // drops a session already stored.
                if (resp.code == 401 && auth) store.clearSession()
                // The server's "error" text is preferred; when it is blank, a 500 status gives
                // "Erreur serveur (500)".
                throw IOException(j.optString("error").ifBlank { "Erreur serveur (${resp.code})" })
            }
            return j
        }
    }

    /**
     * Logs in without a token and keeps the token that comes back; a reply that lacks "token" or
     * "user" throws JSONException rather than IOException.
     */
    suspend fun login(email: String, password: String): UserInfo = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            put("email", email)
            put("password", password)
            put("client", "android")
        }
        val j = requestJson("/api/v2/auth/login", "POST", body, auth = false)
        // The token is saved before the user is parsed, so it stays stored even when parsing the
        // user fails.
        store.saveToken(j.getString("token"))
        parseUser(j.getJSONObject("user"))
    }

    /**
     * Same flow as login: creates an account, stores the returned token and parses the user.
     */
    suspend fun register(displayName: String, email: String, password: String): UserInfo = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            put("display_name", displayName)
            put("email", email)
            put("password", password)
            put("client", "android")
        }
        val j = requestJson("/api/v2/auth/register", "POST", body, auth = false)
        store.saveToken(j.getString("token"))
        parseUser(j.getJSONObject("user"))
    }

    /**
     * Opens a session without credentials, sending only a display name, then stores the token just
     * as login does.
     */
    suspend fun guest(displayName: String = "Mon espace"): UserInfo = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            put("display_name", displayName)
            put("client", "android")
        }
        val j = requestJson("/api/v2/auth/guest", "POST", body, auth = false)
        store.saveToken(j.getString("token"))
        parseUser(j.getJSONObject("user"))
    }

    /**
     * Trades a pairing code made on another signed-in device (see createPairingCode) for a session
     * on this one.
     */
    suspend fun claimPairingCode(code: String): UserInfo = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            // Normalised before sending, so " ab12 " goes out as "AB12".
            put("code", code.trim().uppercase())
            put("client", "android")
        }
        val j = requestJson("/api/v2/auth/pair/claim", "POST", body, auth = false)
        store.saveToken(j.getString("token"))
        parseUser(j.getJSONObject("user"))
    }

    /**
     * Needs the current session's token; the code it returns is meant to be typed into
     * claimPairingCode on a second device.
     */
    suspend fun createPairingCode(): String = withContext(Dispatchers.IO) {
        val j = requestJson("/api/v2/auth/pair/create", "POST", JSONObject())
        j.getString("code")
    }

    /**
     * Any failure of the server call is swallowed, so the local session is cleared whatever the
     * network does.
     */
    suspend fun logout() = withContext(Dispatchers.IO) {
        try {
            requestJson("/api/v2/auth/logout", "POST", JSONObject())
        } catch (_: Exception) {
        }
        store.clearSession()
    }

    /**
     * Sends the onboarding answers and returns the updated user; display_name goes out trimmed,
     * and only when it is non-blank.
     */
    suspend fun saveOnboarding(profile: OnboardingProfile, displayName: String? = null): UserInfo = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            if (!displayName.isNullOrBlank()) put("display_name", displayName.trim())
            put("envelopes", JSONArray(profile.envelopes))
            put("goal", profile.goal)
            put("horizon_years", profile.horizonYears)
            put("dca_enabled", profile.dcaEnabled)
            put("dca_monthly", profile.dcaMonthly)
            put("dca_frequency", profile.dcaFrequency)
            put("dca_day", profile.dcaDay)
        }
        val j = requestJson("/api/v2/onboarding", "POST", body, auth = true)
        parseUser(j.getJSONObject("user"))
    }

    /**
     * The raw reply is cached before parsing, and the widget config inside it is then stored, so
     * the widget can read settings the server sent.
     */
    suspend fun fetchDashboard(): DashboardData = withContext(Dispatchers.IO) {
        val j = requestJson("/api/v2/dashboard")
        store.saveDashboardJson(j.toString())
        // If parsing throws, the raw JSON is already cached, and getCachedDashboard will then
        // return null for it.
        parseDashboard(j).also { data -> store.saveWidgetConfig(data.widgetConfig) }
    }

    /**
     * Synchronous and offline: any parse failure or missing cache yields null, so callers can't
     * tell a bad cache from an empty one.
     */
    fun getCachedDashboard(): DashboardData? {
        return try {
            val raw = store.dashboardJson ?: return null
            parseDashboard(JSONObject(raw))
        } catch (_: Exception) {
            null
        }
    }

    /**
     * The scope is URL-encoded into the query string, and the reply is cached raw before parsing,
     * as fetchDashboard does.
     */
    suspend fun fetchWidgetSnapshot(scope: String): WidgetSnapshot = withContext(Dispatchers.IO) {
        val j = requestJson("/api/v2/widget?scope=${java.net.URLEncoder.encode(scope, "UTF-8")}")
        store.saveWidgetSnapshotJson(j.toString())
        parseWidgetSnapshot(j)
    }

    /**
     * Offline read of the last snapshot; a corrupt or missing cache returns null instead of
     * throwing.
     */
    fun getCachedWidgetSnapshot(): WidgetSnapshot? {
        return try {
            val raw = store.widgetSnapshotJson ?: return null
            parseWidgetSnapshot(JSONObject(raw))
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Saves locally first and ignores any server error, so the returned config is always the
     * input, even when the server never got it.
     */
    suspend fun saveWidgetConfig(cfg: WidgetConfig): WidgetConfig = withContext(Dispatchers.IO) {
        store.saveWidgetConfig(cfg)
        try {
            val body = JSONObject().apply {
                put("scope", cfg.scope)
                put("theme", cfg.theme)
                put("opacity", cfg.opacity)
                put("show_pnl", cfg.showPnl)
                put("show_daily", cfg.showDaily)
                put("show_updated", cfg.showUpdated)
                put("discrete_mode", cfg.discreteMode)
                put("font_scale", cfg.fontScale)
                put("tap_action", cfg.tapAction)
                put("refresh_minutes", cfg.refreshMinutes)
            }
            requestJson("/api/v2/widget-config", "POST", body)
        } catch (_: Exception) {
        }
        cfg
    }

    /**
     * Creates or updates an envelope; the "id" key is sent only when id is non-blank, and the
     * server's reply is returned unparsed.
     */
    suspend fun upsertEnvelope(id: String, name: String, type: String, mode: String, institution: String, manualValue: Double): JSONObject = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            if (id.isNotBlank()) put("id", id)
            put("name", name)
            put("type", type)
            put("mode", mode)
            put("institution", institution)
            put("manual_value", manualValue)
        }
        requestJson("/api/v2/envelopes", "POST", body)
    }

    /**
     * DELETE sends no body, so the id travels URL-encoded in the query string; the same pattern
     * holds for every delete method below.
     */
    suspend fun deleteEnvelope(id: String): JSONObject = withContext(Dispatchers.IO) {
        requestJson("/api/v2/envelopes?id=${java.net.URLEncoder.encode(id, "UTF-8")}", "DELETE")
    }

    /**
     * Ticker is trimmed and uppercased and name trimmed before sending; recordTx is forwarded as
     * "record_transaction".
     */
    suspend fun upsertPosition(
        id: String,
        envelopeId: String,
        ticker: String,
        name: String,
        qty: Double,
        pru: Double,
        recordTx: Boolean = false,
    ): JSONObject = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            if (id.isNotBlank()) put("id", id)
            put("envelope_id", envelopeId)
            put("ticker", ticker.trim().uppercase())
            put("name", name.trim())
            put("qty", qty)
            put("pru", pru)
            put("record_transaction", recordTx)
        }
        requestJson("/api/v2/positions", "POST", body)
    }

    suspend fun deletePosition(id: String): JSONObject = withContext(Dispatchers.IO) {
        requestJson("/api/v2/positions?id=${java.net.URLEncoder.encode(id, "UTF-8")}", "DELETE")
    }

    /**
     * Missing "points" gives an empty list, but each point must have "date" and "value" or
     * getString/getDouble throws; the 52-week bounds default to 0.0 and the ticker falls back to
     * the one asked for.
     */
    suspend fun fetchTitleHistory(ticker: String): TitleHistoryData = withContext(Dispatchers.IO) {
        val j = requestJson("/api/v2/title-history?ticker=${java.net.URLEncoder.encode(ticker, "UTF-8")}", "GET")
        val arr = j.optJSONArray("points") ?: JSONArray()
        val points = (0 until arr.length()).map {
            val p = arr.getJSONObject(it)
            TitleHistoryPoint(p.getString("date"), p.getDouble("value"))
        }
        TitleHistoryData(j.optString("ticker", ticker), j.optDouble("low_52w", 0.0), j.optDouble("high_52w", 0.0), points)
    }

    /**
     * Marks one month's DCA amount as done or not done; month is sent in whatever format the
     * caller passes.
     */
    suspend fun toggleDca(month: String, amount: Double, done: Boolean): JSONObject = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            put("month", month)
            put("amount", amount)
            put("done", done)
        }
        requestJson("/api/v2/dca/toggle", "POST", body)
    }

    /**
     * Same upsert pattern as envelopes: "id" only when non-blank, with target and current amounts
     * under snake_case keys.
     */
    suspend fun upsertObjective(id: String, name: String, target: Double, current: Double, deadline: String): JSONObject = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            if (id.isNotBlank()) put("id", id)
            put("name", name)
            put("target_amount", target)
            put("current_amount", current)
            put("deadline", deadline)
        }
        requestJson("/api/v2/objectives", "POST", body)
    }

    suspend fun deleteObjective(id: String): JSONObject = withContext(Dispatchers.IO) {
        requestJson("/api/v2/objectives?id=${java.net.URLEncoder.encode(id, "UTF-8")}", "DELETE")
    }

    /**
     * Debt upsert; monthly maps to "monthly_payment", and the fields parseDashboard reads for
     * debts beyond these (type, rate, end date) are not sent.
     */
    suspend fun upsertDebt(id: String, name: String, lender: String, principal: Double, remaining: Double, monthly: Double): JSONObject = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            if (id.isNotBlank()) put("id", id)
            put("name", name)
            put("lender", lender)
            put("principal", principal)
            put("remaining", remaining)
            put("monthly_payment", monthly)
        }
        requestJson("/api/v2/debts", "POST", body)
    }

    suspend fun deleteDebt(id: String): JSONObject = withContext(Dispatchers.IO) {
        requestJson("/api/v2/debts?id=${java.net.URLEncoder.encode(id, "UTF-8")}", "DELETE")
    }

    /**
     * Always creates a budget line, since no id is sent.
     */
    suspend fun addBudget(date: String, category: String, amount: Double, note: String): JSONObject = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            put("date", date)
            put("category", category)
            put("amount", amount)
            put("note", note)
        }
        requestJson("/api/v2/budget", "POST", body)
    }

    suspend fun deleteBudget(id: String): JSONObject = withContext(Dispatchers.IO) {
        requestJson("/api/v2/budget?id=${java.net.URLEncoder.encode(id, "UTF-8")}", "DELETE")
    }

    /**
     * Always creates a transaction with the caller's type and ticker sent as is, unlike
     * upsertPosition, which normalises the ticker.
     */
    suspend fun addTransaction(envelopeId: String, date: String, type: String, ticker: String, amount: Double, fees: Double): JSONObject = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            put("envelope_id", envelopeId)
            put("date", date)
            put("type", type)
            put("ticker", ticker)
            put("amount", amount)
            put("fees", fees)
        }
        requestJson("/api/v2/transactions", "POST", body)
    }

    suspend fun deleteTransaction(id: String): JSONObject = withContext(Dispatchers.IO) {
        requestJson("/api/v2/transactions?id=${java.net.URLEncoder.encode(id, "UTF-8")}", "DELETE")
    }

    /**
     * Returns the imported row count paired with the server's error lines; missing fields give 0
     * and an empty list.
     */
    suspend fun importCsv(envelopeId: String, csv: String): Pair<Int, List<String>> = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            put("envelope_id", envelopeId)
            put("csv", csv)
        }
        val j = requestJson("/api/v2/import/csv", "POST", body)
        // Each error is read with getString, so a non-string entry that can't be turned into a
        // string throws JSONException.
        val errors = j.optJSONArray("errors")?.let { arr ->
            (0 until arr.length()).map { arr.getString(it) }
        } ?: emptyList()
        j.optInt("imported", 0) to errors
    }

    /**
     * Builds its own multipart request because requestJson can only send JSON bodies; the token
     * check matches requestJson, but a 401 here does not clear the session.
     */
    suspend fun analyzeAvis(envelopeId: String, fileName: String, mimeType: String, bytes: ByteArray): AvisOperation = withContext(Dispatchers.IO) {
        val token = store.token ?: throw IOException("Session expirée")
        val multipart = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("envelope_id", envelopeId)
            .addFormDataPart("document", fileName, bytes.toRequestBody(mimeType.toMediaType()))
            .build()
        val req = Request.Builder()
            .url(url("/api/v2/import/avis/analyze"))
            .header("Authorization", "Bearer $token")
            .post(multipart)
            .build()
        client.newCall(req).execute().use { resp ->
            val raw = resp.body?.string() ?: "{}"
            // Unlike requestJson, a reply that isn't JSON throws JSONException here instead of
            // becoming an empty object.
            val j = JSONObject(raw)
            // Success needs "ok" to be explicitly true here, since a missing key counts as false,
            // which is stricter than requestJson.
            if (!resp.isSuccessful || !j.optBoolean("ok", false)) {
                throw IOException(j.optString("error").ifBlank { "Analyse impossible" })
            }
            val op = j.getJSONObject("operation")
            // Missing fields get defaults ("ACHAT", empty strings, zeros) so the result can fill
            // an editable form for confirmAvis.
            AvisOperation(
                type = op.optString("type", "ACHAT"),
                ticker = op.optString("ticker", ""),
                date = op.optString("date", ""),
                qty = op.optDouble("qty", 0.0),
                price = op.optDouble("price", 0.0),
                fees = op.optDouble("fees", 0.0),
                amount = op.optDouble("amount", 0.0),
            )
        }
    }

    /**
     * Sends back an operation the user may have edited; only type, ticker, date, qty, price and
     * fees are put in the body.
     */
    suspend fun confirmAvis(envelopeId: String, op: AvisOperation): JSONObject = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            put("envelope_id", envelopeId)
            put("operation", JSONObject().apply {
                put("type", op.type)
                put("ticker", op.ticker)
                put("date", op.date)
                put("qty", op.qty)
                put("price", op.price)
                put("fees", op.fees)
            })
        }
        requestJson("/api/v2/import/avis/confirm", "POST", body)
    }

    /**
     * Best effort: no token, a failed status, a non-image type or any exception all return null
     * instead of throwing.
     */
    suspend fun fetchLogoBitmap(ticker: String): Bitmap? = withContext(Dispatchers.IO) {
        val token = store.token ?: return@withContext null
        try {
            val req = Request.Builder()
                .url(url("/api/v2/logo?ticker=${java.net.URLEncoder.encode(ticker, "UTF-8")}"))
                .header("Authorization", "Bearer $token")
                .build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@use null
                // Prefix checks let a header such as "image/png; charset=binary" pass; any other
                // content type is refused before decoding.
                if (!(resp.header("Content-Type") ?: "").startsWith("image/png") &&
                    !(resp.header("Content-Type") ?: "").startsWith("image/jpeg") &&
                    !(resp.header("Content-Type") ?: "").startsWith("image/webp")
                ) return@use null
                val bytes = resp.body?.bytes() ?: return@use null
                // decodeByteArray returns null for bytes it can't decode, so a corrupt image also
                // yields null.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Only "display_name" has a non-empty fallback; a missing id or email becomes an empty string
     * through optString.
     */
    private fun parseUser(j: JSONObject): UserInfo = UserInfo(
        id = j.optString("id"),
        email = j.optString("email"),
        displayName = j.optString("display_name", "Utilisateur"),
        isGuest = j.optBoolean("is_guest", false),
        onboardingDone = j.optBoolean("onboarding_done", false),
    )

    /**
     * org.json's isNull is true for both a missing key and JSON null, so those fields become
     * Kotlin null and stay distinct from a real 0.0; name falls back to the ticker.
     */
    private fun parsePosition(j: JSONObject): PositionItem {
        return PositionItem(
            id = j.optString("id"),
            envelopeId = j.optString("envelope_id"),
            ticker = j.optString("ticker"),
            name = j.optString("name", j.optString("ticker")),
            qty = j.optDouble("qty", 0.0),
            pru = j.optDouble("pru", 0.0),
            current = if (j.isNull("current")) null else j.optDouble("current"),
            day = if (j.isNull("day")) null else j.optDouble("day"),
            dayValue = if (j.isNull("day_value")) null else j.optDouble("day_value"),
            value = if (j.isNull("value")) null else j.optDouble("value"),
            cost = j.optDouble("cost", 0.0),
            pnl = if (j.isNull("pnl")) null else j.optDouble("pnl"),
            pnlPct = if (j.isNull("pnl_pct")) null else j.optDouble("pnl_pct"),
            nativeCurrency = j.optString("native_currency", "EUR"),
        )
    }

    /**
     * Every field has a default, so an empty object gives a zero-value snapshot titled
     * "Patrimoine" with no rows.
     */
    private fun parseWidgetSnapshot(j: JSONObject): WidgetSnapshot {
        val rows = j.optJSONArray("rows") ?: JSONArray()
        return WidgetSnapshot(
            scope = j.optString("scope", "all"),
            title = j.optString("title", "Patrimoine"),
            totalValue = j.optDouble("total_value", 0.0),
            totalPnl = j.optDouble("total_pnl", 0.0),
            totalPnlPct = j.optDouble("total_pnl_pct", 0.0),
            dailyPnl = j.optDouble("daily_pnl", 0.0),
            dailyPnlPct = j.optDouble("daily_pnl_pct", 0.0),
            rows = (0 until rows.length()).map { parsePosition(rows.getJSONObject(it)) },
            updatedAt = j.optString("updated_at", ""),
        )
    }

    /**
     * A missing widget_config gives the WidgetConfig constructor defaults, while a present object
     * fills each missing key with the fallback shown, such as opacity 88.
     */
    private fun parseWidgetConfig(j: JSONObject?): WidgetConfig {
        if (j == null) return WidgetConfig()
        return WidgetConfig(
            scope = j.optString("scope", "all"),
            theme = j.optString("theme", "xael_blue"),
            opacity = j.optInt("opacity", 88),
            showPnl = j.optBoolean("show_pnl", true),
            showDaily = j.optBoolean("show_daily", true),
            showUpdated = j.optBoolean("show_updated", true),
            discreteMode = j.optBoolean("discrete_mode", false),
            fontScale = j.optString("font_scale", "normal"),
            tapAction = j.optString("tap_action", "detail"),
            refreshMinutes = j.optInt("refresh_minutes", 30),
        )
    }

    /**
     * Only "user" is required, through getJSONObject; each other section defaults to an empty
     * object or list, so a partial reply still parses.
     */
    private fun parseDashboard(j: JSONObject): DashboardData {
        val p = j.optJSONObject("profile") ?: JSONObject()
        // Each envelope entry is read with getString, so a non-string entry that can't be turned
        // into a string throws.
        val eArr = p.optJSONArray("envelopes") ?: JSONArray()
        val profile = OnboardingProfile(
            envelopes = (0 until eArr.length()).map { eArr.getString(it) },
            goal = p.optString("goal", "growth"),
            horizonYears = p.optInt("horizon_years", 10),
            dcaEnabled = p.optBoolean("dca_enabled", false),
            dcaMonthly = p.optDouble("dca_monthly", 0.0),
            dcaFrequency = p.optString("dca_frequency", "monthly"),
            dcaDay = p.optInt("dca_day", 5),
        )
        val s = j.optJSONObject("summary") ?: JSONObject()
        val summary = DashboardSummary(
            grossAssets = s.optDouble("gross_assets", 0.0),
            totalDebt = s.optDouble("total_debt", 0.0),
            netWealth = s.optDouble("net_wealth", 0.0),
            liveValue = s.optDouble("live_value", 0.0),
            liveCost = s.optDouble("live_cost", 0.0),
            livePnl = s.optDouble("live_pnl", 0.0),
            livePnlPct = s.optDouble("live_pnl_pct", 0.0),
            dailyPnl = s.optDouble("daily_pnl", 0.0),
            dailyPnlPct = s.optDouble("daily_pnl_pct", 0.0),
        )
        val envelopes = j.optJSONArray("envelopes") ?: JSONArray()
        // Each envelope's positions reuse parsePosition, the same parser the widget snapshot uses
        // for its rows.
        val envList = (0 until envelopes.length()).map { i ->
            val e = envelopes.getJSONObject(i)
            val pos = e.optJSONArray("positions") ?: JSONArray()
            EnvelopeItem(
                id = e.optString("id"),
                slug = e.optString("slug"),
                name = e.optString("name"),
                type = e.optString("type"),
                mode = e.optString("mode", "manual"),
                manualValue = e.optDouble("manual_value", 0.0),
                institution = e.optString("institution", ""),
                value = e.optDouble("value", 0.0),
                pnl = e.optDouble("pnl", 0.0),
                pnlPct = e.optDouble("pnl_pct", 0.0),
                dailyPnl = e.optDouble("daily_pnl", 0.0),
                dailyPnlPct = e.optDouble("daily_pnl_pct", 0.0),
                positions = (0 until pos.length()).map { parsePosition(pos.getJSONObject(it)) },
            )
        }
        val txs = j.optJSONArray("transactions") ?: JSONArray()
        val txList = (0 until txs.length()).map { i ->
            val t = txs.getJSONObject(i)
            TransactionItem(
                id = t.optString("id"),
                envelopeId = t.optString("envelope_id"),
                date = t.optString("date"),
                type = t.optString("type"),
                ticker = t.optString("ticker"),
                name = t.optString("name"),
                qty = t.optDouble("qty", 0.0),
                price = t.optDouble("price", 0.0),
                amount = t.optDouble("amount", 0.0),
                fees = t.optDouble("fees", 0.0),
                note = t.optString("note"),
            )
        }
        val obj = j.optJSONArray("objectives") ?: JSONArray()
        val objectives = (0 until obj.length()).map { i ->
            val o = obj.getJSONObject(i)
            ObjectiveItem(
                id = o.optString("id"),
                name = o.optString("name"),
                targetAmount = o.optDouble("target_amount", 0.0),
                currentAmount = o.optDouble("current_amount", 0.0),
                deadline = o.optString("deadline"),
            )
        }
        val debtsArr = j.optJSONArray("debts") ?: JSONArray()
        val debts = (0 until debtsArr.length()).map { i ->
            val d = debtsArr.getJSONObject(i)
            DebtItem(
                id = d.optString("id"),
                name = d.optString("name"),
                lender = d.optString("lender"),
                type = d.optString("type"),
                principal = d.optDouble("principal", 0.0),
                remaining = d.optDouble("remaining", 0.0),
                monthlyPayment = d.optDouble("monthly_payment", 0.0),
                interestRate = d.optDouble("interest_rate", 0.0),
                endDate = d.optString("end_date"),
            )
        }
        val budgetArr = j.optJSONArray("budget") ?: JSONArray()
        val budget = (0 until budgetArr.length()).map { i ->
            val b = budgetArr.getJSONObject(i)
            BudgetItem(
                id = b.optString("id"),
                date = b.optString("date"),
                category = b.optString("category"),
                amount = b.optDouble("amount", 0.0),
                note = b.optString("note"),
            )
        }
        val hist = j.optJSONArray("history") ?: JSONArray()
        val history = (0 until hist.length()).map { i ->
            val h = hist.getJSONObject(i)
            HistorySnapshot(
                date = h.optString("date"),
                totalValue = h.optDouble("total_value", 0.0),
                liveValue = h.optDouble("live_value", 0.0),
                netWealth = h.optDouble("net_wealth", 0.0),
            )
        }
        val logsArr = j.optJSONArray("dca_logs") ?: JSONArray()
        val dcaLogs = (0 until logsArr.length()).map { i ->
            val l = logsArr.getJSONObject(i)
            // "done" is read as an integer flag: 1 gives true, and 0 or a missing key gives false.
            DcaLogItem(
                month = l.optString("month"),
                amount = l.optDouble("amount", 0.0),
                done = l.optInt("done", 0) == 1,
            )
        }
        // Throws JSONException when "user" is absent, which getCachedDashboard turns into null.
        return DashboardData(
            generatedAt = j.optString("generated_at", ""),
            user = parseUser(j.getJSONObject("user")),
            profile = profile,
            summary = summary,
            envelopes = envList,
            transactions = txList,
            objectives = objectives,
            debts = debts,
            budget = budget,
            history = history,
            dcaLogs = dcaLogs,
            widgetConfig = parseWidgetConfig(j.optJSONObject("widget_config")),
        )
    }
}
