/*
 * Holds aggregate wealth and profit figures; every field defaults to 0.0, so DashboardSummary()
 * builds an all-zero summary without computing anything.
 */
package com.welrodor.finance.data

data class DashboardSummary(
    val grossAssets: Double = 0.0,
    val totalDebt: Double = 0.0,
    val netWealth: Double = 0.0,
    val liveValue: Double = 0.0,
    val liveCost: Double = 0.0,
    val livePnl: Double = 0.0,
    val livePnlPct: Double = 0.0,
    val dailyPnl: Double = 0.0,
    val dailyPnlPct: Double = 0.0
)
