/*
 * Text-change callback that stores the raw monthly text unparsed in its held state.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class DebtMonthlyUpdate(
    private val monthly: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        monthly.value = it
    }
}
