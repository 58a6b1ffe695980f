/*
 * Tab 1, the plan: objectives, debts and budget lines added and deleted, a month's DCA toggled,
 * the simulator's figures, and the objective form's rule (a blank name or a zero target sends
 * nothing).
 */
package com.welrodor.finance

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.welrodor.finance.data.Formatters
import java.time.LocalDate
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PlanTabTest : AppTestBase() {
    /**
     * YearMonth.toString() gives the "yyyy-MM" form, for example "2026-12". The seeded dca_logs
     * entry below uses this value, so the current month shows as already done, and
     * monthDcaToggledOff turns it off.
     */
    private val month = YearMonth.now().toString()

    @Before fun openPlan() {
        // The route is set before launch(), so the first dashboard fetch already holds one
        // objective (o1), one debt (d1), one budget line (b1) and this month's DCA marked done.
        // The delete steps in the tests target these ids. The raw string starts with a comma
        // because it is appended as extra fields after the portfolio text.
        routes["GET /api/v2/dashboard"] = { 200 to dashboard(extra = portfolio + """,
            "objectives":[{"id":"o1","name":"Voyage","target_amount":5000,"current_amount":1000,"deadline":"2027-06-30"}],
            "debts":[{"id":"d1","name":"Prêt auto","lender":"Banque","principal":10000,"remaining":6000,"monthly_payment":250}],
            "budget":[{"id":"b1","date":"2026-12-02","category":"Courses","amount":82.5,"note":""}],
            "dca_logs":[{"month":"$month","amount":300,"done":1}]""") }
        // Launch, then wait for the greeting and for the "Mon plan" heading after the "Usage"
        // click. This ensures each test starts with the plan tab composed.
        launch()
        waitForText("Bonjour Alice")
        click("Usage")
        waitForText("Mon plan")
    }

    /**
     * performTextReplacement replaces the field's whole text instead of appending. Fields are
     * filled in the order given, each found by its label.
     */
    private fun fill(vararg fields: Pair<String, String>) = fields.forEach { (label, text) -> compose.onNodeWithText(label).performTextReplacement(text) }

    /**
     * The delete is checked only by the request that reached the server: a DELETE with the item's
     * id in the query string. If none arrives within 8 s, waitUntil throws and the test fails.
     */
    private fun deleted(path: String) = compose.waitUntil(8_000) { requests.any { it.method == "DELETE" && it.path == path } }

    @Test fun objectiveAddedAndDeleted() {
        click("+ Objectif")
        fill("Nom de l'objectif" to "Apport", "Montant visé (€)" to "20000", "Déjà épargné (€)" to "2500,5", "Échéance (AAAA-MM-JJ)" to "2028-01-01")
        click("Ajouter l'objectif")
        val sent = body("/api/v2/objectives")
        assertEquals(listOf("Apport", "2028-01-01"), listOf(sent.getString("name"), sent.getString("deadline")))
        assertEquals(listOf(20000.0, 2500.5), listOf(sent.getDouble("target_amount"), sent.getDouble("current_amount")))
        // Each row's delete button is found by its content description "Supprimer <name>". This
        // targets the seeded "Voyage", whose id o1 must appear in the query.
        compose.onNodeWithContentDescription("Supprimer Voyage").performClick()
        deleted("/api/v2/objectives?id=o1")
    }

    @Test fun debtWithoutRemainingSendsThePrincipalAndIsDeleted() {
        click("+ Prêt")
        fill("Nom du prêt" to "Travaux", "Prêteur" to "Crédit", "Capital emprunté (€)" to "8000", "Mensualité (€)" to "150")
        click("Ajouter le prêt")
        val sent = body("/api/v2/debts")
        // No remaining-amount field is filled, so remaining is expected to equal the principal:
        // 8000 gives 8000.
        assertEquals(listOf(8000.0, 8000.0, 150.0), listOf("principal", "remaining", "monthly_payment").map { sent.getDouble(it) })
        compose.onNodeWithContentDescription("Supprimer Prêt auto").performClick()
        deleted("/api/v2/debts?id=d1")
    }

    @Test fun budgetLineAddedTodayAndDeleted() {
        click("+ Dépense")
        fill("Catégorie" to "Loisirs", "Montant (€)" to "45,5", "Note" to "Cinéma")
        click("Ajouter la dépense")
        val sent = body("/api/v2/budget")
        // No date is entered, so the line is expected to carry today's ISO date. "45,5" must
        // arrive as exactly 45.5, since the delta is 0.0.
        assertEquals(listOf(LocalDate.now().toString(), "Loisirs", "Cinéma"), listOf("date", "category", "note").map { sent.getString(it) })
        assertEquals(45.5, sent.getDouble("amount"), 0.0)
        compose.onNodeWithContentDescription("Supprimer Courses").performClick()
        deleted("/api/v2/budget?id=b1")
    }

    @Test fun monthDcaToggledOff() {
        // "✓ Fait" is the label of the month seeded as done. The click must send that month with
        // its logged 300 and done set to false.
        click("✓ Fait")
        val sent = body("/api/v2/dca/toggle")
        assertEquals(month, sent.getString("month"))
        assertEquals(300.0, sent.getDouble("amount"), 0.0)
        assertFalse(sent.getBoolean("done"))
    }

    @Test fun simulatorFiguresFollowTheStartCapital() {
        // The first figure expected is 12000 plus 300 € a month for 10 years, 12000 + 36000 =
        // 48000.
        waitForText(Formatters.eur(12000.0 + 300 * 12 * 10))
        compose.onNodeWithText("Capital de départ (€)").performTextReplacement("1000")
        // With the start capital replaced by 1000, the same figure becomes 1000 + 36000 = 37000.
        waitForText(Formatters.eur(1000.0 + 300 * 12 * 10))
        val m = 0.06 / 12
        val g = Math.pow(1 + m, 120.0)
        // This is the future value at 6 % a year, compounded monthly over 120 months with
        // end-of-month payments. m = 0.005 and g = 1.005^120 ≈ 1.8194, so the result is about
        // 1819.4 + 300 × 163.88 ≈ 50983.
        waitForText(Formatters.eur(1000 * g + 300 * (g - 1) / m))
    }

    @Test fun objectiveWithBlankNameOrZeroTargetSendsNothing() {
        click("+ Objectif")
        fill("Nom de l'objectif" to "Apport", "Montant visé (€)" to "0")
        click("Ajouter l'objectif")
        fill("Nom de l'objectif" to " ", "Montant visé (€)" to "1000")
        click("Ajouter l'objectif")
        compose.waitForIdle()
        Thread.sleep(300)
        assertFalse(requests.any { it.path == "/api/v2/objectives" })
        waitForText("Ajouter l'objectif")
    }
}
