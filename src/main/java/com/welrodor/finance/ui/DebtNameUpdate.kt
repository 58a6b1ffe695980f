/*
 * Text-change callback that writes each new string into the held name state.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class DebtNameUpdate(
    private val name: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        name.value = it
    }
}
