/*
 * Pairs a date, kept as a plain String, with one Double value.
 */
package com.welrodor.finance.data

data class TitleHistoryPoint(val date: String, val value: Double)
