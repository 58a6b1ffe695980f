/*
 * Draws a value history as a gradient line over a fading filled area, with a dashed horizontal
 * marker at pru when pru is positive. The line, the fill and the marker all use one shared
 * vertical range, so they line up. Canvas y grows downward, so larger values are drawn nearer the
 * top.
 */
package com.welrodor.finance.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

import com.welrodor.finance.data.TitleHistoryData

internal class QuoteHistoryCanvasLambda(private val history: TitleHistoryData, private val pru: Double) :
    (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) = with(drawScope) {
        val s = history.points
        // With fewer than two points there is no segment to draw, and one point would divide by
        // zero when x is computed.
        if (s.size < 2) return@with
        // The pru, when positive, widens the vertical range so its line stays visible
        val chartMin = minOf(s.minOf { it.value }, if (pru > 0) pru else Double.MAX_VALUE)
        val chartMax = maxOf(s.maxOf { it.value }, if (pru > 0) pru else 0.0)
        // A flat series gives a zero range, so 1.0 is used instead; every value then lands on the
        // bottom edge.
        val range = (chartMax - chartMin).takeIf { it > 0 } ?: 1.0
        if (pru > 0) {
            val sy = size.height - ((pru - chartMin) / range * size.height)
                .toFloat()
            drawLine(
                FolioAmber, Offset(0f, sy),
                Offset(size.width, sy), 3f,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 8f), 0f)
            )
        }
        val line = Path()
        val fill = Path()
        s.forEachIndexed { i, pt ->
            val x = i * size.width / (s.size - 1)
            val y = size.height - ((pt.value - chartMin) / range * size.height)
                .toFloat()
            if (i == 0) {
                line.moveTo(x, y)
                // The fill starts at the bottom edge, so its outline encloses the area under the
                // curve.
                fill.moveTo(x, size.height)
                fill.lineTo(x, y)
            } else {
                line.lineTo(x, y)
                fill.lineTo(x, y)
            }
        }
        // The fill drops to the bottom-right corner, and close() joins it back to the bottom-left
        // start.
        fill.lineTo(size.width, size.height)
        fill.close()
        drawPath(
            fill, Brush.verticalGradient(
                listOf(
                    FolioIndigo.copy(alpha = 0.35f),
                    Color.Transparent
                )
            )
        )
        drawPath(
            line, Brush.horizontalGradient(listOf(FolioIndigo, FolioMint)),
            style = Stroke(5f, cap = StrokeCap.Round)
        )
    }
}
