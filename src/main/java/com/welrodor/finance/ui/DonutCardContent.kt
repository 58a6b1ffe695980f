/*
 * Allocation card body: the donut ring drawn by DonutSegmentsDrawer beside a legend giving each
 * envelope's colour, name and share of the total.
 */
package com.welrodor.finance.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrodor.finance.data.EnvelopeItem
import kotlin.math.roundToInt

/**
 * The caller passes a totalVal above zero: each share is value divided by it, and a zero total
 * over a zero value gives NaN, which roundToInt rejects with an exception.
 */
@Composable
internal fun DonutCardContent(positiveEnvs: List<EnvelopeItem>, totalVal: Double) {
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Canvas(modifier = Modifier.size(110.dp), onDraw = DonutSegmentsDrawer(positiveEnvs, totalVal))
        Spacer(Modifier.width(18.dp))
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // List order sets both the legend order and each entry's colour index.
            positiveEnvs.forEachIndexed { i, env ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The colour wraps with i modulo the palette size, so once envelopes outnumber
                    // the colours, the first colour comes back.
                    Box(Modifier.size(10.dp).clip(CircleShape).background(folioChartPalette[i % folioChartPalette.size]))
                    Spacer(Modifier.width(8.dp))
                    // Shares are rounded one by one: 2 500 of 10 000 shows "25 %", and three equal
                    // envelopes each show "33 %", summing to 99.
                    Text("${env.name} · ${(env.value / totalVal * 100).roundToInt()} %", color = FolioText, fontSize = 13.sp)
                }
            }
        }
    }
}
