/*
 * Body of an envelope card on Home: the type's icon on a tinted tile, the name and institution,
 * the value and the P&L coloured by its sign.
 */
package com.welrodor.finance.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrodor.finance.data.EnvelopeItem
import com.welrodor.finance.data.Formatters

/**
 * Lays out one envelope's card body: a 40dp tile with the icon, the name over a subtitle, and the
 * value over the P&L at the end of the row.
 */
@Composable
internal fun OverviewEnvelopeContent(tint: Color, icon: ImageVector, item: EnvelopeItem) {
    Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        // The tile uses the tint at 20% opacity while the icon uses it at full strength, so both
        // share one hue.
        Box(
            modifier = Modifier.size(40.dp).clip(RoundedCornerShape(11.dp)).background(tint.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center,
        ) {
            // The icon has no content description; the name and subtitle next to it carry the
            // text.
            Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(20.dp))
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the name column the free width, so the figures column keeps to the
        // right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(item.name, color = FolioText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // A blank institution (empty or spaces only) is replaced by the mode: "manual" gives
            // "Valeur manuelle", any other mode "Positions live".
            Text(item.institution.ifBlank { if (item.mode == "manual") "Valeur manuelle" else "Positions live" }, color = FolioMuted, fontSize = 12.sp)
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(Formatters.eur(item.value), color = FolioText, fontWeight = FontWeight.ExtraBold)
            // A P&L of exactly zero is shown in the gain colour.
            Text(
                "${Formatters.signedEur(item.pnl)} (${Formatters.pct(item.pnlPct)})",
                color = if (item.pnl >= 0) FolioMintLight else FolioRoseLight,
                fontSize = 12.sp,
            )
        }
    }
}
