/*
 * Records one transaction tied to an envelope by envelopeId, with date and type kept as plain
 * strings.
 */
package com.welrodor.finance.data

data class TransactionItem(
    val id: String,
    val envelopeId: String,
    val date: String,
    val type: String,
    val ticker: String,
    val name: String,
    val qty: Double,
    val price: Double,
    val amount: Double,
    val fees: Double,
    val note: String,
)
