/*
 * Bundles a ticker's dated history points with its low52w and high52w values.
 */
package com.welrodor.finance.data

data class TitleHistoryData(
    val ticker: String, val low52w: Double, val high52w: Double,
    val points: List<TitleHistoryPoint>,
)
