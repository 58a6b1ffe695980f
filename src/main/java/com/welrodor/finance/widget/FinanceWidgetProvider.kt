/*
 * The home-screen widget's provider: an update, or the refresh broadcast that the "refresh" tap
 * action sends, renders the widget through FinanceWidgetUpdater.refreshAsync.
 */
package com.welrodor.finance.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent

class FinanceWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        FinanceWidgetUpdater.refreshAsync(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == FinanceWidgetUpdater.ACTION_REFRESH) FinanceWidgetUpdater.refreshAsync(context)
    }
}
