/*
 * Text-change callback that stores the raw principal text unparsed in its held state.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class DebtPrincipalUpdate(
    private val principal: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        principal.value = it
    }
}
