/*
 * Value-change callback that stores the received float as the config's opacity.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.WidgetConfig

/** Changes the opacity. */
internal class SetOpacityAction(
    private val cfgState: MutableState<WidgetConfig>,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        // toInt truncates, so 23.9 gives 23.
        cfgState.value = cfgState.value.copy(opacity = value.toInt())
    }
}
