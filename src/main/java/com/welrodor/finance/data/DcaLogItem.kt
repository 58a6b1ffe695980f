/*
 * Records one month's amount and a done flag, with the month kept as a plain String.
 */
package com.welrodor.finance.data

data class DcaLogItem(
    val month: String,
    val amount: Double,
    val done: Boolean
)
