/*
 * Immutable option record pairing a string id with its icon, title, description and tint; equality
 * compares all five fields.
 */
package com.welrodor.finance.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class ChoiceOpt(
    val id: String,
    val icon: ImageVector,
    val title: String,
    val desc: String,
    val tint: Color,
)
