/*
 * Wraps registration as a suspend lambda that calls register, then passes the resulting user to
 * onAuthenticated.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.UserInfo

internal fun AuthRegisterTask(onAuthenticated: (UserInfo) -> Unit, api: FinanceApi, displayName: MutableState<String>, email: MutableState<String>, password: MutableState<String>, error: MutableState<String?>, loading: MutableState<Boolean>) = suspend {
    // It never sets loading to true, so the caller must do that before running it. Any exception
    // message lands in error.
    try { onAuthenticated(api.register(displayName.value, email.value, password.value)) }
    catch (e: Exception) { error.value = e.message }
    finally { loading.value = false }
}
