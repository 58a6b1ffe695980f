/*
 * Text-change callback that writes each new string into the held startStr state.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class SimulatorStartUpdate(
    private val startStr: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        startStr.value = it
    }
}
