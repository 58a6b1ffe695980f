/*
 * Stores the received string and Double together as one Pair in quoteTarget.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class QuoteTargetAction(private val quoteTarget: MutableState<Pair<String, Double>?>) : (String, Double) -> Unit { override fun invoke(ticker: String, pru: Double) { quoteTarget.value = ticker to pru } }
