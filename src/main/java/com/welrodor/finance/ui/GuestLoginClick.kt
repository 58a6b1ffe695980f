/*
 * Starts a guest session: after writing the server URL to store, raising loading and clearing the
 * error, it calls api.guest with a fixed space name on scope and passes the result to
 * onAuthenticated.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.SessionStore
import com.welrodor.finance.data.UserInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class GuestLoginClick(
    private val store: SessionStore,
    private val scope: CoroutineScope,
    private val serverUrlState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val onAuthenticated: (UserInfo) -> Unit,
    private val api: FinanceApi,
) : () -> Unit {
    override fun invoke() {
        store.serverUrl = getServerUrl(serverUrlState)
        setLoading(loadingState, true)
        setError(errorState, null)
        scope.launch {
            try {
                onAuthenticated(api.guest("Mon espace"))
            } catch (e: Exception) {
                // The exception message, which may be null, replaces the error; failures thrown by
                // onAuthenticated land here too.
                setError(errorState, e.message)
            } finally {
                setLoading(loadingState, false)
            }
        }
    }
}
