/*
 * Click handler that saves the typed amount as the envelope's value and then refreshes.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import com.welrodor.finance.data.EnvelopeItem
import com.welrodor.finance.data.FinanceApi

internal class UpsertEnvelopeClick(
  private val scope: CoroutineScope,
  private val api: FinanceApi,
  private val env: EnvelopeItem,
  private val onRefresh: () -> Unit,
  private val manualInput: MutableState<String>
) : () -> Unit {
  override fun invoke() {
    scope.launch {
      // A comma is read as a decimal point, so "12,5" becomes 12.5. Empty or unparsable text is
      // saved as 0.0.
      val v = manualInput.value.replace(',', '.').toDoubleOrNull() ?: 0.0
      api.upsertEnvelope(env.id, env.name, env.type, env.mode, env.institution, v)
      // Runs only after upsertEnvelope returns, and is skipped if that call throws.
      onRefresh()
    }
  }
}
