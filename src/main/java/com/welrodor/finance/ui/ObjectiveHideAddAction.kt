/*
 * Dismiss handler that hides the add-objective form by clearing showAdd, saving nothing.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class ObjectiveHideAddAction(
    private val showAdd: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAdd.value = false
    }
}
