/*
 * Stores the given envelope id as selected; unlike SelectEnvAction, it leaves the tab unchanged.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal class SelectEnvIdAction(private val selectedEnvId: MutableState<String>) : (String) -> Unit { override fun invoke(it: String) { selectedEnvId.value = it } }
