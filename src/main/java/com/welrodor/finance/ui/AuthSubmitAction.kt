/*
 * Builds the submit handler for the auth screen. The handler writes the entered server URL into
 * the session store, turns loading on and clears any earlier error, then launches
 * AuthRegisterTask in the given scope.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.SessionStore
import com.welrodor.finance.data.UserInfo
import kotlinx.coroutines.launch

/**
 * The store write and the state resets run synchronously, before launch, so they have already
 * taken effect when the coroutine starts.
 */
internal fun AuthSubmitAction(
    store: SessionStore,
    scope: kotlinx.coroutines.CoroutineScope,
    serverUrlState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    onAuthenticated: (UserInfo) -> Unit,
    api: FinanceApi,
    displayNameState: MutableState<String>,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
): () -> Unit = {
    store.serverUrl = serverUrlState.value
    loadingState.value = true
    errorState.value = null
    scope.launch { AuthRegisterTask(
        onAuthenticated,
        api,
        displayNameState,
        emailState,
        passwordState,
        errorState,
        loadingState,
    )() }
}
