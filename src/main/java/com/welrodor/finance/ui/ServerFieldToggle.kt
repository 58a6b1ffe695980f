/*
 * Each call flips showServerFieldState by writing back the negation of its current value.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class ServerFieldToggle(
    private val showServerFieldState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowServerField(showServerFieldState, !getShowServerField(showServerFieldState))
    }
}
