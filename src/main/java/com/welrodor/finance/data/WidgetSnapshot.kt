/*
 * Immutable data holder bundling totals, daily changes and position rows with scope, title and
 * update time.
 */
package com.welrodor.finance.data

data class WidgetSnapshot(
    val scope: String,
    val title: String,
    val totalValue: Double,
    val totalPnl: Double,
    val totalPnlPct: Double,
    val dailyPnl: Double,
    val dailyPnlPct: Double,
    val rows: List<PositionItem>,
    val updatedAt: String,
)
