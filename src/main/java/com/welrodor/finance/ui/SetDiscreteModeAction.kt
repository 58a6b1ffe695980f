/*
 * Toggle callback that copies the received boolean into the config's discreteMode field and keeps
 * every other field.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.WidgetConfig

/** Toggles the discrete mode in the config. */
internal class SetDiscreteModeAction(
    private val cfgState: MutableState<WidgetConfig>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        cfgState.value = cfgState.value.copy(discreteMode = enabled)
    }
}
