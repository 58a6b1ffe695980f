/*
 * Body of a position card: logo (or the ticker's initial), ticker and name, value and P&L,
 * quantity and PRU, the position's weight in its envelope as a bar, and the edit button.
 */
package com.welrodor.finance.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrodor.finance.data.Formatters
import com.welrodor.finance.data.PositionItem
import kotlin.math.roundToInt

/**
 * The logo is looked up by ticker; the weight is read as a fraction, drawn as the bar's progress
 * and shown times 100 as a percentage.
 */
@Composable
internal fun PortfolioCardBody(logos: Map<String, Bitmap?>, item: PositionItem, weight: Float, onEditPosition: (PositionItem) -> Unit) {
    Column(modifier = Modifier.padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            val logo = logos[item.ticker]
            // A missing entry and a null bitmap both fall back to the initial on a plain tile.
            if (logo != null) {
                Image(logo.asImageBitmap(), contentDescription = null, modifier = Modifier.size(34.dp).clip(RoundedCornerShape(9.dp)))
            } else {
                Box(Modifier.size(34.dp).clip(RoundedCornerShape(9.dp)).background(FolioSurface2), contentAlignment = Alignment.Center) {
                    // take(1) gives the first character, or nothing for an empty ticker, without
                    // throwing.
                    Text(item.ticker.take(1), color = FolioIndigoSoft, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(item.ticker, color = FolioText, fontWeight = FontWeight.Bold)
                // The name is cut to one line with an ellipsis so long names keep the card's
                // height.
                Text(item.name, color = FolioMuted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(Formatters.eur2(item.value), color = FolioText, fontWeight = FontWeight.ExtraBold)
                // A null P&L is shown and coloured as 0.0, which counts as a gain; the percentage
                // is passed on as it is.
                Text(
                    "${Formatters.signedEur(item.pnl ?: 0.0)} (${Formatters.pct(item.pnlPct)})",
                    color = if ((item.pnl ?: 0.0) >= 0) FolioMintLight else FolioRoseLight,
                    fontSize = 12.sp,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            "${plain(item.qty)} × PRU ${Formatters.eur2(item.pru)} · cours ${Formatters.eur2(item.current)}",
            color = FolioMuted,
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(8.dp))
        // The same weight feeds the bar here and the percentage label below.
        LinearProgressIndicator(progress = { weight }, modifier = Modifier.fillMaxWidth(), color = FolioIndigo, trackColor = FolioSurface2)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The fraction is scaled and rounded: 0.347 shows as "Poids 35 %".
            Text("Poids ${(weight * 100).roundToInt()} %", color = FolioMuted, fontSize = 12.sp, modifier = Modifier.weight(1f))
            // The edit click hands the whole position to the callback.
            TextButton(onClick = PositionEditClick(onEditPosition, item)) { Text("Modifier") }
        }
    }
}
