/*
 * Click callback that starts a coroutine in the given scope, asks the API for a new pairing code,
 * and stores the result in pairCode for the UI to show.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.FinanceApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RequestPairCode(
    private val scope: CoroutineScope,
    private val api: FinanceApi,
    private val pairCode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // A failed request leaves the current pairing code unchanged
        scope.launch { try { pairCode.value = api.createPairingCode() } catch (e: Exception) {} }
    }
}
