/*
 * Click callback that replaces the config's theme with the bound string, leaving the other fields
 * unchanged.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.WidgetConfig

/** Changes the widget theme. */
internal class SetThemeAction(
    private val theme: String,
    private val cfgState: MutableState<WidgetConfig>,
) : () -> Unit {
    override fun invoke() {
        cfgState.value = cfgState.value.copy(theme = theme)
    }
}
