/*
 * Click callback that sets fontScale in the shared config to the bound key, keeping the
 * other fields.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.WidgetConfig

/** Changes the font size. */
internal class SetKeyAction(
    private val key: String,
    private val cfgState: MutableState<WidgetConfig>,
) : () -> Unit {
    override fun invoke() {
        cfgState.value = cfgState.value.copy(fontScale = key)
    }
}
