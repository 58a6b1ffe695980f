/*
 * Builds the login click handler, which saves the server URL to the session store, sets loading,
 * clears the old error, then launches the login on the given scope.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.SessionStore
import com.welrodor.finance.data.UserInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun AuthLoginClick(store: SessionStore, scope: CoroutineScope, serverUrl: MutableState<String>, loading: MutableState<Boolean>, error: MutableState<String?>, onAuthenticated: (UserInfo) -> Unit, api: FinanceApi, email: MutableState<String>, password: MutableState<String>): () -> Unit = {
    store.serverUrl = serverUrl.value
    loading.value = true; error.value = null
    scope.launch {
        // A failure from login or from onAuthenticated puts its message into error. Finally resets
        // loading on success and failure alike.
        try { onAuthenticated(api.login(email.value, password.value)) }
        catch (e: Exception) { error.value = e.message }
        finally { loading.value = false }
    }
}
