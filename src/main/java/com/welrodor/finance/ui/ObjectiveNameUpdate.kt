/*
 * Text-change callback that writes each new string into the objective's name state.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class ObjectiveNameUpdate(
    private val name: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        name.value = it
    }
}
