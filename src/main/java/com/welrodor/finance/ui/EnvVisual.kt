/*
 * Icon and tint of an envelope type, the same as its option on the onboarding's first step; an
 * unknown type gets a neutral bank icon.
 */
package com.welrodor.finance.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal fun envVisual(type: String): Pair<ImageVector, Color> =
    ENVELOPE_OPTIONS.firstOrNull { it.id == type }?.let { it.icon to it.tint } ?: (Icons.Rounded.AccountBalance to FolioMuted)
