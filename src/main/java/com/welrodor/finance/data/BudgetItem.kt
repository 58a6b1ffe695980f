/*
 * Immutable budget entry with id, date, category, amount and note; there are no defaults, so every
 * field must be supplied.
 */
package com.welrodor.finance.data

data class BudgetItem(
    val id: String,
    val date: String,
    val category: String,
    val amount: Double,
    val note: String
)
