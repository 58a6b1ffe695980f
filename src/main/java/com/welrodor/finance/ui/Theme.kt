/*
 * The app's one palette, dark navy with indigo and mint accents, and FinanceTheme, which gives
 * Material 3 those colours and makes light text the default content colour.
 */
package com.welrodor.finance.ui

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

val FolioBg = Color(0xFF0B0F17)
val FolioSurface = Color(0xFF141B2B)
val FolioSurface2 = Color(0xFF1C2539)
val FolioBorder = Color(0xFF2A3550)
val FolioText = Color(0xFFF1F5F9)
val FolioMuted = Color(0xFF94A3B8)
val FolioIndigo = Color(0xFF6366F1)
val FolioIndigoSoft = Color(0xFFA5B4FC)
val FolioMint = Color(0xFF10B981)
val FolioMintLight = Color(0xFF34D399)
val FolioAmber = Color(0xFFF59E0B)
val FolioSky = Color(0xFF38BDF8)
val FolioPurple = Color(0xFFA855F7)
val FolioRose = Color(0xFFF43F5E)
val FolioRoseLight = Color(0xFFFB7185)

/** Colours of the allocation chart, in order; they repeat past the last one. */
val folioChartPalette = listOf(FolioIndigo, FolioMint, FolioAmber, FolioSky, FolioPurple, FolioRose)

@Composable
fun FinanceTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = FolioIndigo,
            onPrimary = Color.White,
            secondary = FolioMint,
            background = FolioBg,
            surface = FolioSurface,
            onBackground = FolioText,
            onSurface = FolioText,
            error = FolioRoseLight,
        ),
    ) {
        CompositionLocalProvider(LocalContentColor provides FolioText, content = content)
    }
}
