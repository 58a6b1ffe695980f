/*
 * Writes each edit into the state as raw text, without parsing it.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class ManualInputSetter(
  private val manualInput: MutableState<String>
) : (String) -> Unit {
  override fun invoke(it: String) {
    manualInput.value = it
  }
}
