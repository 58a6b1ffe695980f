/*
 * Switch callback that stores a copy of the held WidgetConfig with only showDaily replaced by the
 * new value.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.WidgetConfig
import kotlin.jvm.internal.Lambda

internal class Enabled2Toggle(private val cfg: MutableState<WidgetConfig>) : Lambda<Unit>(1), (Boolean) -> Unit {
    override fun invoke(it: Boolean): Unit = run { cfg.value = cfg.value.copy(showDaily = it) }
}
