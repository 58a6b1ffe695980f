/*
 * Sets editingPos to the given envelope id paired with null instead of an existing PositionItem.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.PositionItem

internal class EditPositionEnvAction(private val editingPos: MutableState<Pair<String, PositionItem?>?>) : (String) -> Unit { override fun invoke(eid: String) { editingPos.value = eid to null } }
