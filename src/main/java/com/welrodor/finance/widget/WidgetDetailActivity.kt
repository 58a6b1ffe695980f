/*
 * Hosts the widget detail screen: it builds a SessionStore and a FinanceApi over that same store,
 * then renders WidgetDetailContent with the activity, store and api inside FinanceTheme.
 */
package com.welrodor.finance.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.SessionStore
import com.welrodor.finance.ui.FinanceTheme

/**
 * Pantalla de detalle del widget.
 *
 * Usa Jetpack Compose y envuelve el contenido en el tema [FinanceTheme] de la app.
 */
class WidgetDetailActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These are created on every onCreate, so a recreated activity gets a new store and api.
        val store = SessionStore(this)
        val api = FinanceApi(store)
        setContent { FinanceTheme { WidgetDetailContent(this, store, api) } }
    }

    /** Asks the launcher to pin a new instance of the widget to the home screen. */
    fun requestPinWidget() {
        AppWidgetManager.getInstance(this)
            .requestPinAppWidget(ComponentName(this, FinanceWidgetProvider::class.java), null, null)
    }
}
