/*
 * The home-screen widget placed through the AppWidgetManager: its render from the snapshot,
 * discrete mode, the refresh tap's broadcast, and the detail screen (rows, refresh, pin, close).
 */
package com.welrodor.finance.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.welrodor.finance.AppTestBase
import com.welrodor.finance.R
import com.welrodor.finance.data.Formatters
import com.welrodor.finance.data.WidgetConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class WidgetTest : AppTestBase() {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The Robolectric shadow of the AppWidgetManager, used to create widgets and read their
     * rendered views.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(ctx))
    /**
     * Each widget request reads total afresh, because the route below is a lambda. Changing it
     * changes the next reply: the row value is total - 3000, so 12000, then 13000 once total is
     * 16000.
     */
    private var total = 15000

    init {
        routes["GET /api/v2/widget"] = { 200 to """{"ok":true,"scope":"all","title":"Patrimoine","total_value":$total,"total_pnl":1500,
            "total_pnl_pct":11.11,"daily_pnl":-30,"daily_pnl_pct":-0.2,"rows":[{"id":"p1","ticker":"CW8","name":"MSCI World","value":${total - 3000},"pnl_pct":14.29}]}""" }
        // The widget fetch needs a session, so a token is saved for every test. init runs after
        // the base class has set up store and routes.
        store.saveToken("tok")
    }

    /**
     * Reads a view's text from the widget's current render. !! fails if the view is absent.
     */
    private fun text(widgetId: Int, viewId: Int) = widgets.getViewFor(widgetId).findViewById<TextView>(viewId)!!.text.toString()

    /** Waits until every view shows its text: the cached render and the fresh one may both come. */
    private fun waitForWidget(widgetId: Int, vararg expected: Pair<Int, String>) {
        // Polls for up to 8 s, idling the main looper so posted work runs. The assertions after
        // the loop report which text differs if the time runs out.
        val end = System.currentTimeMillis() + 8_000
        while (expected.any { (view, text) -> text(widgetId, view) != text } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        for ((view, text) in expected) assertEquals(text, text(widgetId, view))
    }

    @Test fun renderShowsTitleTotalAndPnl() {
        val id = widgets.createWidget(FinanceWidgetProvider::class.java, R.layout.widget_finance)
        // The title is "Patrimoine" in upper case. The P&L line joins the signed amount and its
        // percentage, and the daily line shows only the day's percentage.
        waitForWidget(id, R.id.widget_title to "PATRIMOINE", R.id.widget_total to Formatters.eur(15000.0),
            R.id.widget_pnl to "${Formatters.signedEur(1500.0)} (${Formatters.pct(11.11)})", R.id.widget_daily to "Jour ${Formatters.pct(-0.2)}")
    }

    @Test fun discreteModeMasksTheTotal() {
        store.saveWidgetConfig(WidgetConfig(discreteMode = true))
        val id = widgets.createWidget(FinanceWidgetProvider::class.java, R.layout.widget_finance)
        // In discrete mode the total is masked and the P&L line shows only its percentage.
        waitForWidget(id, R.id.widget_title to "PATRIMOINE", R.id.widget_total to "•••• €", R.id.widget_pnl to Formatters.pct(11.11))
    }

    @Test fun refreshTapBroadcastRendersANewSnapshot() {
        store.saveWidgetConfig(WidgetConfig(tapAction = "refresh"))
        val id = widgets.createWidget(FinanceWidgetProvider::class.java, R.layout.widget_finance)
        waitForWidget(id, R.id.widget_total to Formatters.eur(15000.0))
        total = 16000
        // FLAG_NO_CREATE makes getBroadcast return the existing PendingIntent with this request
        // code (id + 200) and an equal intent, or null if none exists. assertNotNull therefore
        // proves the provider registered the refresh tap.
        val tap = PendingIntent.getBroadcast(ctx, id + 200, Intent(ctx, FinanceWidgetProvider::class.java).setAction(FinanceWidgetUpdater.ACTION_REFRESH),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
        assertNotNull(tap)
        // Sending it fires the broadcast as a tap would. The widget must then show the new total,
        // 16000.
        tap.send()
        waitForWidget(id, R.id.widget_total to Formatters.eur(16000.0))
    }

    @Test fun detailScreenShowsRowsAndRefreshesThem() {
        ActivityScenario.launch(WidgetDetailActivity::class.java)
        // The detail screen must list the row's ticker, its value with two decimals, its P&L
        // percentage and the total.
        waitForText("CW8")
        waitForText(Formatters.eur2(12000.0))
        waitForText(Formatters.pct(14.29))
        waitForText(Formatters.eur(15000.0))
        total = 16000
        // After the refresh, both the total (16000) and the row (13000) must come from the new
        // reply.
        compose.onNodeWithText("Actualiser le widget").performClick()
        waitForText(Formatters.eur(16000.0))
        waitForText(Formatters.eur2(13000.0))
    }

    @Test fun detailScreenPinsTheWidget() {
        // Pin requests are enabled on the shadow. After the click, exactly one widget of this
        // provider is expected to exist.
        widgets.setRequestPinAppWidgetSupported(true)
        val provider = ComponentName(ctx, FinanceWidgetProvider::class.java)
        ActivityScenario.launch(WidgetDetailActivity::class.java)
        waitForText("Ajouter à l'écran d'accueil")
        compose.onNodeWithText("Ajouter à l'écran d'accueil").performClick()
        assertEquals(1, AppWidgetManager.getInstance(ctx).getAppWidgetIds(provider).size)
    }

    @Test fun detailScreenCloses() {
        val scenario = ActivityScenario.launch(WidgetDetailActivity::class.java)
        waitForText("Fermer")
        compose.onNodeWithText("Fermer").performClick()
        var finishing = false
        // Closing is checked by isFinishing, read on the activity's thread through onActivity.
        scenario.onActivity { finishing = it.isFinishing }
        assertTrue(finishing)
    }
}
