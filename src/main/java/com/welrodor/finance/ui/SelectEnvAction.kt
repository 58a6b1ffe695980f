/*
 * Stores the given envelope id as selected, then switches the shared tab state to index 2.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SelectEnvAction(private val selectedEnvId: MutableState<String>, private val tab: MutableIntState) : (String) -> Unit { override fun invoke(eid: String) { selectedEnvId.value = eid; tab.intValue = 2 } }
