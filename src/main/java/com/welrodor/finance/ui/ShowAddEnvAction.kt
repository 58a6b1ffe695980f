/*
 * Callback that sets the showAddEnv flag to true when invoked.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class ShowAddEnvAction(private val showAddEnv: MutableState<Boolean>) : () -> Unit { override fun invoke() { showAddEnv.value = true } }
