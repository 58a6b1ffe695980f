/*
 * Defines two row-scoped Compose labels, a bold "Ouvrir Folio" and a 70%-alpha white "Fermer",
 * both at 12 sp, for slots that supply a RowScope receiver.
 */
package com.welrodor.finance.widget

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val openAppLabel: @Composable RowScope.() -> Unit = { Text("Ouvrir Folio", fontSize = 12.sp, fontWeight = FontWeight.Bold) }

internal val closeLabel: @Composable RowScope.() -> Unit = { Text("Fermer", fontSize = 12.sp, color = Color.White.copy(alpha = 0.7f)) }
