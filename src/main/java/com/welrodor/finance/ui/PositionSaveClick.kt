/*
 * Turns the form's text fields into typed values and saves the position only when the input is
 * usable.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class PositionSaveClick(
  private val onSave: (String, String, Double, Double, Boolean) -> Unit,
  private val qty: MutableState<String>,
  private val pru: MutableState<String>,
  private val ticker: MutableState<String>,
  private val name: MutableState<String>,
  private val recordTx: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    // Empty or unparsable quantity falls back to 1.0, and pru falls back to 0.0. Commas count as
    // decimal points.
    val q = qty.value.replace(',', '.').toDoubleOrNull() ?: 1.0
    val p = pru.value.replace(',', '.').toDoubleOrNull() ?: 0.0
    // A blank ticker or a quantity of zero or less, such as "0" or "-2", makes the click do
    // nothing.
    if (ticker.value.isNotBlank() && q > 0) {
      onSave(
          ticker.value,
          name.value,
          q,
          p,
          recordTx.value
      )
    }
  }
}
