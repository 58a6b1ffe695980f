/*
 * The app's SharedPreferences: the session token, the server address, the last dashboard and
 * widget snapshot as raw JSON, and the widget config. clearSession drops the token and the caches.
 */
package com.welrodor.finance.data

import android.content.Context

class SessionStore(context: Context) {
    /**
     * Every getter below reads this file anew, and every write uses apply(), which updates the
     * in-memory values at once and writes to disk in the background, so a value saved here is seen
     * by the next read.
     */
    private val prefs = context.getSharedPreferences("finance_session", Context.MODE_PRIVATE)

    val token: String? get() = prefs.getString("token", null)

    /**
     * A missing key yields the built-in default address; the setter persists whatever string it is
     * given, with no check.
     */
    var serverUrl: String
        get() = prefs.getString("server_url", null) ?: "https://finance.welrodor.com"
        set(value) = prefs.edit().putString("server_url", value).apply()

    val dashboardJson: String? get() = prefs.getString("dashboard_json", null)

    val widgetSnapshotJson: String? get() = prefs.getString("widget_snapshot_json", null)

    fun saveToken(token: String) = prefs.edit().putString("token", token).apply()

    /**
     * The server address and the widget config keys survive sign-out, since only these three keys
     * are removed.
     */
    fun clearSession() = prefs.edit().remove("token").remove("dashboard_json").remove("widget_snapshot_json").apply()

    fun saveDashboardJson(json: String) = prefs.edit().putString("dashboard_json", json).apply()

    fun saveWidgetSnapshotJson(json: String) = prefs.edit().putString("widget_snapshot_json", json).apply()

    /**
     * Each field falls back to its default when its key was never saved, e.g. opacity 88 and a
     * 30-minute refresh; the keys must match those in saveWidgetConfig, or saved values read back
     * as defaults.
     */
    fun getWidgetConfig(): WidgetConfig = WidgetConfig(
        scope = prefs.getString("w_scope", null) ?: "all",
        theme = prefs.getString("w_theme", null) ?: "xael_blue",
        opacity = prefs.getInt("w_opacity", 88),
        showPnl = prefs.getBoolean("w_show_pnl", true),
        showDaily = prefs.getBoolean("w_show_daily", true),
        showUpdated = prefs.getBoolean("w_show_updated", true),
        discreteMode = prefs.getBoolean("w_discrete_mode", false),
        fontScale = prefs.getString("w_font_scale", null) ?: "normal",
        tapAction = prefs.getString("w_tap_action", null) ?: "detail",
        refreshMinutes = prefs.getInt("w_refresh_minutes", 30),
    )

    /**
     * All ten fields go through one editor and one apply().
     */
    fun saveWidgetConfig(cfg: WidgetConfig) = prefs.edit()
        .putString("w_scope", cfg.scope)
        .putString("w_theme", cfg.theme)
        .putInt("w_opacity", cfg.opacity)
        .putBoolean("w_show_pnl", cfg.showPnl)
        .putBoolean("w_show_daily", cfg.showDaily)
        .putBoolean("w_show_updated", cfg.showUpdated)
        .putBoolean("w_discrete_mode", cfg.discreteMode)
        .putString("w_font_scale", cfg.fontScale)
        .putString("w_tap_action", cfg.tapAction)
        .putInt("w_refresh_minutes", cfg.refreshMinutes)
        .apply()
}
