/*
 * Button content that shows an in-progress label while savingState is true, and the apply label
 * otherwise.
 */
package com.welrodor.finance.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.font.FontWeight

/** Apply button content. */
internal class SaveButtonLabel(
    private val savingState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // This delegated read makes the composable redraw when SaveAction changes savingState.
        val saving by savingState
        Text(
            if (saving) "Application…" else "Appliquer au widget",
            fontWeight = FontWeight.Bold,
        )
    }
}
