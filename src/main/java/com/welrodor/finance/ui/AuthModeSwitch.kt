/*
 * When invoked, hands k to setMode for modeState, then passes null to setError for errorState.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class AuthModeSwitch(
    private val k: String,
    private val modeState: MutableState<String>,
    private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setMode(modeState, k)
        setError(errorState, null)
    }
}
