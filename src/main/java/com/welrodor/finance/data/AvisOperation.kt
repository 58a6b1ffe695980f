/*
 * Immutable record of one operation on a ticker, with quantity, price, fees and total amount,
 * where every field must be supplied.
 */
package com.welrodor.finance.data

data class AvisOperation(
    val type: String,
    val ticker: String,
    val date: String,
    val qty: Double,
    val price: Double,
    val fees: Double,
    val amount: Double
)
