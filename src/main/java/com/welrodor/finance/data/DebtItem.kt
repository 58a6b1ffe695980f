/*
 * A loan or debt: principal, remaining capital, monthly payment, rate and end date.
 */
package com.welrodor.finance.data

data class DebtItem(
    val id: String,
    val name: String,
    val lender: String,
    val type: String,
    val principal: Double,
    val remaining: Double,
    val monthlyPayment: Double,
    val interestRate: Double,
    val endDate: String,
)
