/*
 * Click callback that writes its bound action into the shared widget config as tapAction.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.WidgetConfig

/** Sets the tap action in the config. */
internal class SetTapAction(
    private val tapAction: String,
    private val cfgState: MutableState<WidgetConfig>,
) : () -> Unit {
    override fun invoke() {
        // Assigning a new copy lets Compose see the change.
        cfgState.value = cfgState.value.copy(tapAction = tapAction)
    }
}
