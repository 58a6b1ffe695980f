/*
 * Click handler that passes its fixed position to the edit callback.
 */
package com.welrodor.finance.ui

import com.welrodor.finance.data.PositionItem

internal class PositionEditClick(
  private val onEditPosition: (PositionItem) -> Unit,
  private val pos: PositionItem
) : () -> Unit {
  override fun invoke() {
    onEditPosition(pos)
  }
}
