/*
 * Switch callback that stores a copy of the held WidgetConfig with only showPnl replaced by the
 * new value.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.WidgetConfig

internal class ShowPnlToggle(private val cfg: MutableState<WidgetConfig>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) { cfg.value = cfg.value.copy(showPnl = it) }
}
