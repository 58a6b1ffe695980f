/*
 * Stand-in for the personal-finance server the app talks to, which is not available here: a small
 * working server of the /api/v2 endpoints that FinanceApi calls, listening on 127.0.0.1 at the port
 * given on the command line, with its data in memory. It stores what it is sent, per user, and
 * computes the dashboard and widget figures from it. No market feed is here: a ticker's price is
 * the latest price it has been given (a transaction, a confirmed notice, a CSV row), else the
 * position's PRU.
 */
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.abs
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.json.JSONArray
import org.json.JSONObject

/** The envelope kinds that onboarding turns into accounts, with their display names. */
val ACCOUNT_KINDS = linkedMapOf(
    "pea" to "PEA", "cto" to "CTO", "assurance_vie" to "Assurance-vie",
    "livrets" to "Livrets", "crypto" to "Crypto", "immobilier" to "Immobilier",
)

/** A refusal: the status and the message sent back as {"ok":false,"error":...}. */
class Refused(val status: Int, message: String) : Exception(message)

class User(val id: String, var email: String, var password: String, var displayName: String, val isGuest: Boolean) {
    var onboardingDone = false
    var profile = JSONObject()
    var widgetConfig: JSONObject? = null
    val envelopes = mutableListOf<JSONObject>()
    val positions = mutableListOf<JSONObject>()
    val transactions = mutableListOf<JSONObject>()
    val objectives = mutableListOf<JSONObject>()
    val debts = mutableListOf<JSONObject>()
    val budget = mutableListOf<JSONObject>()
    val dcaLogs = linkedMapOf<String, JSONObject>()
    val history = sortedMapOf<String, JSONObject>()

    fun json() = JSONObject().put("id", id).put("email", email).put("display_name", displayName)
        .put("is_guest", isGuest).put("onboarding_done", onboardingDone)
}

val users = mutableListOf<User>()
val tokens = mutableMapOf<String, User>()
val pairCodes = mutableMapOf<String, User>()

fun newId() = UUID.randomUUID().toString().take(8)

fun session(user: User): JSONObject {
    val token = UUID.randomUUID().toString()
    tokens[token] = user
    return JSONObject().put("token", token).put("user", user.json())
}

fun required(body: JSONObject, vararg keys: String) {
    for (k in keys) if (body.optString(k).isBlank()) throw Refused(400, "Champ requis : $k")
}

// ── Prices and figures ─────────────────────────────────────────────────────────────────────────

/** The dated prices given for a ticker, oldest first. */
fun prices(u: User, ticker: String) = u.transactions
    .filter { it.optString("ticker").equals(ticker, true) && it.optDouble("price", 0.0) > 0 }
    .sortedBy { it.optString("date") }
    .map { it.optString("date") to it.getDouble("price") }

fun positionJson(u: User, p: JSONObject): JSONObject {
    val qty = p.getDouble("qty")
    val pru = p.getDouble("pru")
    val given = prices(u, p.getString("ticker"))
    val current = given.lastOrNull()?.second ?: pru
    val previous = if (given.size >= 2) given[given.size - 2].second else current
    val value = qty * current
    val cost = qty * pru
    return JSONObject(p.toMap()).put("current", current).put("value", value).put("cost", cost)
        .put("pnl", value - cost).put("pnl_pct", pct(value - cost, cost))
        .put("day", pct(current - previous, previous))
        .put("day_value", (current - previous) * qty).put("native_currency", "EUR")
}

fun pct(part: Double, base: Double) = if (base > 0) part / base * 100 else 0.0

fun envelopeJson(u: User, e: JSONObject): JSONObject {
    val pos = u.positions.filter { it.getString("envelope_id") == e.getString("id") }.map { positionJson(u, it) }
    val out = JSONObject(e.toMap()).put("positions", JSONArray(pos))
    if (e.getString("mode") == "manual") {
        return out.put("value", e.optDouble("manual_value", 0.0)).put("cost", 0.0).put("pnl", 0.0)
            .put("pnl_pct", 0.0).put("daily_pnl", 0.0).put("daily_pnl_pct", 0.0)
    }
    val value = pos.sumOf { it.getDouble("value") }
    val cost = pos.sumOf { it.getDouble("cost") }
    val daily = pos.sumOf { it.getDouble("day_value") }
    return out.put("value", value).put("cost", cost).put("pnl", value - cost).put("pnl_pct", pct(value - cost, cost))
        .put("daily_pnl", daily).put("daily_pnl_pct", pct(daily, value - daily))
}

fun dashboard(u: User): JSONObject {
    val envs = u.envelopes.map { envelopeJson(u, it) }
    val live = envs.filter { it.getString("mode") != "manual" }
    val gross = envs.sumOf { it.getDouble("value") }
    val debt = u.debts.sumOf { it.optDouble("remaining", 0.0) }
    val liveValue = live.sumOf { it.getDouble("value") }
    val liveCost = live.sumOf { it.getDouble("cost") }
    val daily = live.sumOf { it.getDouble("daily_pnl") }
    val today = LocalDate.now().toString()
    u.history[today] = JSONObject().put("date", today).put("total_value", gross).put("live_value", liveValue)
        .put("net_wealth", gross - debt)
    return JSONObject()
        .put("generated_at", LocalDateTime.now().toString())
        .put("user", u.json())
        .put("profile", u.profile)
        .put("summary", JSONObject().put("gross_assets", gross).put("total_debt", debt).put("net_wealth", gross - debt)
            .put("live_value", liveValue).put("live_cost", liveCost).put("live_pnl", liveValue - liveCost)
            .put("live_pnl_pct", pct(liveValue - liveCost, liveCost)).put("daily_pnl", daily)
            .put("daily_pnl_pct", pct(daily, liveValue - daily)))
        .put("envelopes", JSONArray(envs))
        .put("transactions", JSONArray(u.transactions.sortedByDescending { it.optString("date") }))
        .put("objectives", JSONArray(u.objectives))
        .put("debts", JSONArray(u.debts))
        .put("budget", JSONArray(u.budget.sortedByDescending { it.optString("date") }))
        .put("history", JSONArray(u.history.values))
        .put("dca_logs", JSONArray(u.dcaLogs.values))
        .put("widget_config", u.widgetConfig ?: JSONObject.NULL)
}

fun widget(u: User, scope: String): JSONObject {
    val envs = u.envelopes.filter { scope == "all" || it.getString("id") == scope }.map { envelopeJson(u, it) }
    if (envs.isEmpty() && scope != "all") throw Refused(404, "Périmètre inconnu : $scope")
    val value = envs.sumOf { it.getDouble("value") }
    val cost = envs.sumOf { it.getDouble("cost") }
    val pnl = envs.sumOf { it.getDouble("pnl") }
    val daily = envs.sumOf { it.getDouble("daily_pnl") }
    val liveValue = envs.filter { it.getString("mode") != "manual" }.sumOf { it.getDouble("value") }
    val rows = envs.flatMap { e -> (0 until e.getJSONArray("positions").length()).map { e.getJSONArray("positions").getJSONObject(it) } }
    return JSONObject().put("scope", scope).put("title", if (scope == "all") "Patrimoine" else envs[0].getString("name"))
        .put("total_value", value).put("total_pnl", pnl).put("total_pnl_pct", pct(pnl, cost))
        .put("daily_pnl", daily).put("daily_pnl_pct", pct(daily, liveValue - daily))
        .put("rows", JSONArray(rows.sortedByDescending { it.getDouble("value") }))
        .put("updated_at", LocalDateTime.now().toString())
}

// ── Operations ─────────────────────────────────────────────────────────────────────────────────

fun envelopeOf(u: User, id: String) = u.envelopes.firstOrNull { it.getString("id") == id } ?: throw Refused(404, "Enveloppe inconnue")

fun addTransaction(u: User, envId: String, date: String, type: String, ticker: String, qty: Double, price: Double, amount: Double, fees: Double, note: String = "") {
    u.transactions += JSONObject().put("id", newId()).put("envelope_id", envId).put("date", date).put("type", type)
        .put("ticker", ticker).put("name", u.positions.firstOrNull { it.getString("ticker") == ticker }?.getString("name") ?: ticker)
        .put("qty", qty).put("price", price).put("amount", amount).put("fees", fees).put("note", note)
}

/** Applies a bought or sold quantity to the envelope's position: a weighted PRU on a buy. */
fun applyOperation(u: User, envId: String, type: String, ticker: String, date: String, qty: Double, price: Double, fees: Double) {
    if (qty <= 0 || price <= 0) throw Refused(400, "Quantité et cours doivent être positifs")
    if (type != "ACHAT" && type != "VENTE") throw Refused(400, "Type inconnu : $type (ACHAT ou VENTE)")
    envelopeOf(u, envId)
    val pos = u.positions.firstOrNull { it.getString("envelope_id") == envId && it.getString("ticker") == ticker }
    if (type == "ACHAT") {
        if (pos == null) {
            u.positions += JSONObject().put("id", newId()).put("envelope_id", envId).put("ticker", ticker).put("name", ticker)
                .put("qty", qty).put("pru", (qty * price + fees) / qty)
        } else {
            val q = pos.getDouble("qty")
            pos.put("pru", (q * pos.getDouble("pru") + qty * price + fees) / (q + qty)).put("qty", q + qty)
        }
    } else {
        if (pos == null || pos.getDouble("qty") < qty) throw Refused(400, "Vente supérieure à la position sur $ticker")
        pos.put("qty", pos.getDouble("qty") - qty)
        if (pos.getDouble("qty") <= 0) u.positions.remove(pos)
    }
    addTransaction(u, envId, date, type, ticker, qty, price, if (type == "ACHAT") qty * price + fees else qty * price - fees, fees)
}

fun number(s: String) = s.replace("\u00a0", "").replace(" ", "").replace(",", ".").toDouble()

/** The CSV format: a header line, then "date;type;ticker;qty;price;fees" (";" or ","). */
fun importCsv(u: User, envId: String, csv: String): JSONObject {
    envelopeOf(u, envId)
    val errors = JSONArray()
    var imported = 0
    csv.lines().withIndex().drop(1).filter { it.value.isNotBlank() }.forEach { (i, line) ->
        try {
            val f = line.split(if (';' in line) ";" else ",").map { it.trim() }
            if (f.size < 5) throw Refused(400, "5 ou 6 colonnes attendues")
            LocalDate.parse(f[0])
            applyOperation(u, envId, f[1].uppercase(), f[2].uppercase(), f[0], number(f[3]), number(f[4]), f.getOrNull(5)?.let(::number) ?: 0.0)
            imported++
        } catch (e: Exception) {
            errors.put("Ligne ${i + 1} : ${if (e is Refused) e.message else "illisible ($line)"}")
        }
    }
    return JSONObject().put("imported", imported).put("errors", errors)
}

/** Reads a trade notice's operation from its text: "ACHAT"/"VENTE" and labelled fields. */
fun analyzeNotice(bytes: ByteArray, mime: String): JSONObject {
    val text = if (mime.contains("pdf") || bytes.take(4) == "%PDF".toByteArray().toList()) {
        try { Loader.loadPDF(bytes).use { PDFTextStripper().getText(it) } } catch (e: Exception) { throw Refused(422, "PDF illisible") }
    } else String(bytes)
    fun field(vararg labels: String) = labels.firstNotNullOfOrNull { l ->
        Regex("$l\\s*:?\\s*([^\\n]+)", RegexOption.IGNORE_CASE).find(text)?.groupValues?.get(1)?.trim()
    }
    fun amount(vararg labels: String) = field(*labels)?.let { Regex("-?[\\d  \u00a0]+(?:[,.]\\d+)?").find(it)?.value?.let(::number) }
    val type = Regex("\\b(ACHAT|VENTE)\\b", RegexOption.IGNORE_CASE).find(text)?.value?.uppercase()
    val ticker = field("Ticker", "Code", "Valeur")?.split(" ")?.first()?.uppercase()
    val qty = amount("Quantité", "Quantite", "Qté")
    val price = amount("Cours", "Prix")
    if (type == null || ticker == null || qty == null || price == null) {
        throw Refused(422, "Avis non reconnu : type, ticker, quantité et cours sont attendus")
    }
    val fees = amount("Frais", "Courtage") ?: 0.0
    val date = field("Date")?.let { d ->
        Regex("(\\d{2})/(\\d{2})/(\\d{4})").find(d)?.destructured?.let { (dd, mm, yy) -> "$yy-$mm-$dd" } ?: d.take(10)
    } ?: LocalDate.now().toString()
    return JSONObject().put("type", type).put("ticker", ticker).put("date", date).put("qty", qty).put("price", price)
        .put("fees", fees).put("amount", amount("Montant net", "Montant") ?: (qty * price + if (type == "ACHAT") fees else -fees))
}

/** A placeholder logo: a 64 px square of one light colour drawn from the ticker, to show on dark cards. */
fun logo(ticker: String): ByteArray {
    val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
    val rgb = (ticker.hashCode() and 0x7F7F7F) or 0x808080
    for (x in 0 until 64) for (y in 0 until 64) img.setRGB(x, y, rgb)
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

/** A multipart/form-data body's parts, by name: (file name or null, content type, bytes). */
fun multipart(ex: HttpExchange, body: ByteArray): Map<String, Triple<String?, String, ByteArray>> {
    val boundary = "--" + ex.requestHeaders.getFirst("Content-Type").substringAfter("boundary=").trim('"')
    val raw = String(body, Charsets.ISO_8859_1)
    return raw.split(boundary).drop(1).filter { it.startsWith("\r\n") }.associate { part ->
        val head = part.substringBefore("\r\n\r\n")
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        val name = Regex("name=\"([^\"]*)\"").find(head)!!.groupValues[1]
        name to Triple(Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1),
            Regex("Content-Type: *([^\\r\\n]+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1) ?: "text/plain",
            content.toByteArray(Charsets.ISO_8859_1))
    }
}

// ── Routing ────────────────────────────────────────────────────────────────────────────────────

fun upsert(list: MutableList<JSONObject>, body: JSONObject, vararg keys: String): JSONObject {
    val id = body.optString("id")
    val item = if (id.isBlank()) JSONObject().put("id", newId()).also { list += it }
    else list.firstOrNull { it.getString("id") == id } ?: throw Refused(404, "Élément inconnu")
    for (k in keys) if (body.has(k)) item.put(k, body.get(k))
    return JSONObject().put("item", item)
}

fun delete(list: MutableList<JSONObject>, id: String?): JSONObject {
    if (!list.removeIf { it.getString("id") == id }) throw Refused(404, "Élément inconnu")
    return JSONObject()
}

fun route(ex: HttpExchange, path: String, query: Map<String, String>, raw: ByteArray): Any {
    val body = if (ex.requestHeaders.getFirst("Content-Type")?.startsWith("application/json") == true) JSONObject(String(raw)) else JSONObject()
    val method = ex.requestMethod
    when (path) {
        "/api/v2/auth/register" -> {
            required(body, "display_name", "email", "password")
            if (users.any { it.email.equals(body.getString("email"), true) }) throw Refused(409, "Cet email est déjà utilisé")
            return session(User(newId(), body.getString("email"), body.getString("password"), body.getString("display_name"), false).also { users += it })
        }
        "/api/v2/auth/login" -> {
            val u = users.firstOrNull { it.email.equals(body.optString("email"), true) && it.password == body.optString("password") && !it.isGuest }
                ?: throw Refused(401, "Email ou mot de passe incorrect")
            return session(u)
        }
        "/api/v2/auth/guest" ->
            return session(User(newId(), "", "", body.optString("display_name").ifBlank { "Mon espace" }, true).also { users += it })
        "/api/v2/auth/pair/claim" ->
            return session(pairCodes.remove(body.optString("code")) ?: throw Refused(400, "Code d'appairage invalide ou expiré"))
    }
    val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
    val u = tokens[token] ?: throw Refused(401, "Session expirée")
    val id = query["id"]
    return when ("$method $path") {
        "POST /api/v2/auth/pair/create" -> {
            val code = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
            pairCodes[code] = u
            JSONObject().put("code", code)
        }
        "POST /api/v2/auth/logout" -> { tokens.remove(token); JSONObject() }
        "POST /api/v2/onboarding" -> {
            if (body.optString("display_name").isNotBlank()) u.displayName = body.getString("display_name")
            u.profile = JSONObject(body.toMap()).apply { remove("display_name") }
            u.onboardingDone = true
            val kinds = body.optJSONArray("envelopes") ?: JSONArray()
            for (k in (0 until kinds.length()).map { kinds.getString(it) }.filter { it in ACCOUNT_KINDS }) {
                if (u.envelopes.none { it.getString("type") == k }) {
                    u.envelopes += JSONObject().put("id", newId()).put("slug", k).put("name", ACCOUNT_KINDS[k]).put("type", k)
                        .put("mode", if (k == "assurance_vie" || k == "livrets" || k == "immobilier") "manual" else "live")
                        .put("manual_value", 0.0).put("institution", "")
                }
            }
            JSONObject().put("user", u.json())
        }
        "GET /api/v2/dashboard" -> dashboard(u)
        "GET /api/v2/widget" -> widget(u, query["scope"] ?: "all")
        "POST /api/v2/widget-config" -> { u.widgetConfig = body; JSONObject() }
        "POST /api/v2/envelopes" -> {
            required(body, "name", "type")
            upsert(u.envelopes, body.put("slug", body.getString("type")), "name", "slug", "type", "mode", "institution", "manual_value")
        }
        "DELETE /api/v2/envelopes" -> {
            u.positions.removeIf { it.getString("envelope_id") == id }
            u.transactions.removeIf { it.getString("envelope_id") == id }
            delete(u.envelopes, id)
        }
        "POST /api/v2/positions" -> {
            required(body, "envelope_id", "ticker")
            envelopeOf(u, body.getString("envelope_id"))
            val before = u.positions.firstOrNull { it.getString("id") == body.optString("id") }?.let { JSONObject(it.toMap()) }
            val out = upsert(u.positions, body.put("name", body.optString("name").ifBlank { body.getString("ticker") }), "envelope_id", "ticker", "name", "qty", "pru")
            if (body.optBoolean("record_transaction")) {
                val q = body.getDouble("qty"); val pru = body.getDouble("pru")
                val dq = q - (before?.getDouble("qty") ?: 0.0)
                val price = if (dq > 0) (q * pru - (before?.let { it.getDouble("qty") * it.getDouble("pru") } ?: 0.0)) / dq
                else prices(u, body.getString("ticker")).lastOrNull()?.second ?: pru
                if (abs(dq) > 0) addTransaction(u, body.getString("envelope_id"), LocalDate.now().toString(), if (dq > 0) "ACHAT" else "VENTE",
                    body.getString("ticker"), abs(dq), price, abs(dq) * price, 0.0)
            }
            out
        }
        "DELETE /api/v2/positions" -> delete(u.positions, id)
        "GET /api/v2/title-history" -> {
            val t = query["ticker"] ?: ""
            val pru = u.positions.firstOrNull { it.getString("ticker") == t }?.getDouble("pru")
            val since = LocalDate.now().minusWeeks(52).toString()
            val pts = prices(u, t).ifEmpty { listOfNotNull(pru?.let { LocalDate.now().toString() to it }) }
            val year = pts.filter { it.first >= since }.map { it.second }
            JSONObject().put("ticker", t).put("low_52w", year.minOrNull() ?: 0.0).put("high_52w", year.maxOrNull() ?: 0.0)
                .put("points", JSONArray(pts.map { JSONObject().put("date", it.first).put("value", it.second) }))
        }
        "POST /api/v2/dca/toggle" -> {
            required(body, "month")
            u.dcaLogs[body.getString("month")] = JSONObject().put("month", body.getString("month"))
                .put("amount", body.optDouble("amount", 0.0)).put("done", if (body.optBoolean("done")) 1 else 0)
            JSONObject()
        }
        "POST /api/v2/objectives" -> { required(body, "name"); upsert(u.objectives, body, "name", "target_amount", "current_amount", "deadline") }
        "DELETE /api/v2/objectives" -> delete(u.objectives, id)
        "POST /api/v2/debts" -> { required(body, "name"); upsert(u.debts, body, "name", "lender", "principal", "remaining", "monthly_payment") }
        "DELETE /api/v2/debts" -> delete(u.debts, id)
        "POST /api/v2/budget" -> { required(body, "category"); upsert(u.budget, body, "date", "category", "amount", "note") }
        "DELETE /api/v2/budget" -> delete(u.budget, id)
        "POST /api/v2/transactions" -> {
            required(body, "envelope_id", "date", "type")
            envelopeOf(u, body.getString("envelope_id"))
            addTransaction(u, body.getString("envelope_id"), body.getString("date"), body.getString("type").uppercase(), body.optString("ticker").uppercase(),
                0.0, 0.0, body.optDouble("amount", 0.0), body.optDouble("fees", 0.0))
            JSONObject()
        }
        "DELETE /api/v2/transactions" -> delete(u.transactions, id)
        "POST /api/v2/import/csv" -> importCsv(u, body.optString("envelope_id"), body.optString("csv"))
        "POST /api/v2/import/avis/analyze" -> {
            val doc = multipart(ex, raw)["document"] ?: throw Refused(400, "Document manquant")
            JSONObject().put("operation", analyzeNotice(doc.third, doc.second))
        }
        "POST /api/v2/import/avis/confirm" -> {
            val op = body.getJSONObject("operation")
            applyOperation(u, body.optString("envelope_id"), op.optString("type").uppercase(), op.optString("ticker").uppercase(),
                op.optString("date").ifBlank { LocalDate.now().toString() }, op.optDouble("qty", 0.0), op.optDouble("price", 0.0), op.optDouble("fees", 0.0))
            JSONObject()
        }
        "GET /api/v2/logo" -> logo(query["ticker"] ?: "")
        else -> throw Refused(404, "Route inconnue : $method $path")
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8765
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/") { ex ->
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val (status, type, out) = try {
            val result = synchronized(users) { route(ex, ex.requestURI.path, query, ex.requestBody.readBytes()) }
            if (result is ByteArray) Triple(200, "image/png", result)
            else Triple(200, "application/json", (result as JSONObject).put("ok", true).toString().toByteArray())
        } catch (e: Exception) {
            val status = (e as? Refused)?.status ?: 400
            Triple(status, "application/json", JSONObject().put("ok", false).put("error", e.message ?: "Requête invalide").toString().toByteArray())
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }
    server.start()
    println("Finance stub server on http://127.0.0.1:$port")
}
