/*
 * Maps each position to its id, identifying it within a list.
 */
package com.welrodor.finance.ui

import com.welrodor.finance.data.PositionItem

internal object PositionKeySelector : (PositionItem) -> Any {
  override fun invoke(it: PositionItem) = it.id
}
