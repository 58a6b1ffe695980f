/*
 * Sets editingPos to the given position, paired with the envelopeId taken from that same position.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.PositionItem

internal class EditPositionAction(private val editingPos: MutableState<Pair<String, PositionItem?>?>) : (PositionItem) -> Unit { override fun invoke(pos: PositionItem) { editingPos.value = pos.envelopeId to pos } }
