/*
 * Maps each position to its id, identifying it within a list.
 */
package com.welrodor.finance.ui

import com.welrodor.finance.data.PositionItem

private object PositionKeySelector : (PositionItem) -> Any {
  override fun invoke(it: PositionItem) = it.id
}
