/*
 * Row content for a tab label: label at 13 sp, bold white when active, medium weight in FolioMuted
 * otherwise.
 */
package com.welrodor.finance.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class AuthTabLabel(
    private val active: Boolean,
    private val label: String,
) : @Composable (RowScope) -> Unit {
    /**
     * active is fixed at construction, so the style only changes when a new instance is built.
     */
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            label,
            fontSize = 13.sp,
            fontWeight = if (active) FontWeight.Bold else FontWeight.Medium,
            color = if (active) Color.White else FolioMuted,
        )
    }
}
