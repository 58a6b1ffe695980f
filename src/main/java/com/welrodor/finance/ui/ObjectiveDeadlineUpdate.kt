/*
 * Text-change callback that stores the deadline text as typed, with no format check.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class ObjectiveDeadlineUpdate(
    private val deadline: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        deadline.value = it
    }
}
