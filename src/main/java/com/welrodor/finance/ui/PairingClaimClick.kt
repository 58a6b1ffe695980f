/*
 * Claims a pairing code: it copies the server URL into store, sets loading and clears the error
 * before launching, then calls api.claimPairingCode on scope and passes the user to
 * onAuthenticated.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.SessionStore
import com.welrodor.finance.data.UserInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PairingClaimClick(
    private val store: SessionStore,
    private val scope: CoroutineScope,
    private val serverUrlState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val onAuthenticated: (UserInfo) -> Unit,
    private val api: FinanceApi,
    private val pairCodeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        store.serverUrl = getServerUrl(serverUrlState)
        setLoading(loadingState, true)
        setError(errorState, null)
        scope.launch {
            try {
                val user = api.claimPairingCode(getPairCode(pairCodeState))
                // This is called inside the try, so an exception from onAuthenticated also ends up
                // in errorState.
                onAuthenticated(user)
            } catch (e: Exception) {
                setError(errorState, e.message)
            } finally {
                // Runs on success and failure alike, so the loading flag is released either way.
                setLoading(loadingState, false)
            }
        }
    }
}
