/*
 * Click callback that sets the config's scope to the bound string; SaveAction later fetches
 * snapshots for this scope.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.WidgetConfig

/** Changes the scope. */
internal class SetScopeAction(
    private val scope: String,
    private val cfgState: MutableState<WidgetConfig>,
) : () -> Unit {
    override fun invoke() {
        cfgState.value = cfgState.value.copy(scope = scope)
    }
}
