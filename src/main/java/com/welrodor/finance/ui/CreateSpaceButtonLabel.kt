/*
 * Bold button text chosen from getLoading(loadingState) each time it composes: a
 * creation-in-progress message while true, the create-empty-space prompt otherwise; the RowScope
 * receiver is not used.
 */
package com.welrodor.finance.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class CreateSpaceButtonLabel(
    private val loadingState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            if (getLoading(loadingState)) "Création…" else "Créer mon espace vierge",
            fontWeight = FontWeight.Bold,
        )
    }
}
