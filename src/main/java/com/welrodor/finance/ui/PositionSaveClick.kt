/*
 * Turns the form's text fields into typed values and saves the position only when the input is
 * usable.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class PositionSaveClick(
  private val onSave: (String, String, Double, Double, Boolean) -> Unit,
  private val qtyDelegate: MutableState<String>,
  private val pruDelegate: MutableState<String>,
  private val tickerDelegate: MutableState<String>,
  private val nameDelegate: MutableState<String>,
  private val recordTxDelegate: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    // Empty or unparsable quantity falls back to 1.0, and pru falls back to 0.0. Commas count as
    // decimal points.
    val q = qtyDelegate.value.replace(',', '.').toDoubleOrNull() ?: 1.0
    val p = pruDelegate.value.replace(',', '.').toDoubleOrNull() ?: 0.0
    // A blank ticker or a quantity of zero or less, such as "0" or "-2", makes the click do
    // nothing.
    if (tickerDelegate.value.isNotBlank() && q > 0) {
      onSave(
          tickerDelegate.value,
          nameDelegate.value,
          q,
          p,
          recordTxDelegate.value
      )
    }
  }
}
