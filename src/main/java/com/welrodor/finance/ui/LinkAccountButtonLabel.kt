/*
 * Bold button text chosen from getLoading(loadingState) on each composition: a
 * synchronisation-in-progress message while loading, the link-account prompt otherwise; the
 * RowScope receiver is not used.
 */
package com.welrodor.finance.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class LinkAccountButtonLabel(
    private val loadingState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            if (getLoading(loadingState)) "Synchronisation…" else "Lier mon compte",
            fontWeight = FontWeight.Bold,
        )
    }
}
