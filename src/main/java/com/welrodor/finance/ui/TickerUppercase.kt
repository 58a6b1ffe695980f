/*
 * Stores every ticker edit in upper case, so typing "aapl" stores "AAPL".
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class TickerUppercase(
  private val tickerDelegate: MutableState<String>
) : (String) -> Unit {
  override fun invoke(it: String) {
    tickerDelegate.value = it.uppercase()
  }
}
