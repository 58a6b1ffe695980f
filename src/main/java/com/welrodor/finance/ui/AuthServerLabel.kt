package com.welrodor.finance.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.AuthServerLabel(showServerField: MutableState<Boolean>, serverUrl: MutableState<String>) {
    Text(
        if (showServerField.value) "Masquer le serveur" else "Serveur : ${serverUrl.value.removePrefix("https://")}",
        color = FolioMuted,
        fontSize = 12.sp,
    )
}
