/*
 * One envelope (PEA, CTO, life insurance, savings...): its kind, its mode (live positions or a
 * manual value), its computed value and P&L, and its positions.
 */
package com.welrodor.finance.data

data class EnvelopeItem(
    val id: String,
    val slug: String,
    val name: String,
    val type: String,
    val mode: String,
    val manualValue: Double,
    val institution: String,
    val value: Double,
    val pnl: Double,
    val pnlPct: Double,
    val dailyPnl: Double,
    val dailyPnlPct: Double,
    val positions: List<PositionItem>,
)
