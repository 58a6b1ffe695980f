/*
 * Renders the submit button text, switching to the connecting label while loading is true.
 */
package com.welrodor.finance.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.AuthSubmitLabel(loading: MutableState<Boolean>) {
    // Reading loading.value recomposes the label whenever the login flag changes.
    Text(if (loading.value) "Connexion…" else "Se connecter", fontWeight = FontWeight.Bold)
}
