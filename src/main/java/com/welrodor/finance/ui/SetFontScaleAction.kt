/*
 * Click callback that sets fontScale in the shared config to the bound scale, keeping the
 * other fields.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.WidgetConfig

/** Changes the font size. */
internal class SetFontScaleAction(
    private val fontScale: String,
    private val cfgState: MutableState<WidgetConfig>,
) : () -> Unit {
    override fun invoke() {
        cfgState.value = cfgState.value.copy(fontScale = fontScale)
    }
}
