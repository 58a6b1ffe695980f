/*
 * One day of the wealth history: total, live and net values.
 */
package com.welrodor.finance.data

data class HistorySnapshot(
    val date: String,
    val totalValue: Double,
    val liveValue: Double,
    val netWealth: Double,
)
