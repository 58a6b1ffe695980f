/*
 * One position of an envelope: quantity and PRU as entered, and the live figures the server
 * computes (price, day change, value, P&L), null while it has no quote.
 */
package com.welrodor.finance.data

data class PositionItem(
    val id: String,
    val envelopeId: String,
    val ticker: String,
    val name: String,
    val qty: Double,
    val pru: Double,
    val current: Double?,
    val day: Double?,
    val dayValue: Double?,
    val value: Double?,
    val cost: Double,
    val pnl: Double?,
    val pnlPct: Double?,
    val nativeCurrency: String,
)
