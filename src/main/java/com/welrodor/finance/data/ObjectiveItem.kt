/*
 * A savings objective: target and current amounts, and a deadline kept as a plain String.
 */
package com.welrodor.finance.data

data class ObjectiveItem(
    val id: String,
    val name: String,
    val targetAmount: Double,
    val currentAmount: Double,
    val deadline: String,
)
