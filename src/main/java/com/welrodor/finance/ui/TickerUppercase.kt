/*
 * Stores every ticker edit in upper case, so typing "aapl" stores "AAPL".
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class TickerUppercase(
  private val ticker: MutableState<String>
) : (String) -> Unit {
  override fun invoke(it: String) {
    ticker.value = it.uppercase()
  }
}
