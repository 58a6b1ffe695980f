package com.welrodor.finance.data

// ─── Widget models ────────────────────────────────────────────────────────
data class WidgetConfig(
    val scope: String = "all",
    val theme: String = "xael_blue",
    val opacity: Int = 88,
    val showPnl: Boolean = true,
    val showDaily: Boolean = true,
    val showUpdated: Boolean = true,
    val discreteMode: Boolean = false,
    val fontScale: String = "normal",
    val tapAction: String = "detail",
    val refreshMinutes: Int = 30,
    val showLogos: Boolean = true,
)
