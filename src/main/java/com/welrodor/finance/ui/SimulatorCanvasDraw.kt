/*
 * Draws four scenario series as stroked polylines on one canvas: paid dashed and muted, then low,
 * mid and high, each later curve painted over the earlier ones.
 */
package com.welrodor.finance.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

internal class SimulatorCanvasDraw(
    private val sHigh: List<Double>,
    private val sPaid: List<Double>,
    private val sLow: List<Double>,
    private val sMid: List<Double>
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        fun drawCurve(data: List<Double>, color: Color, w: Float, dash: Boolean = false) {
            val path = Path()
            // All curves share the scale of the highest scenario
            val max = sHigh.last().coerceAtLeast(1.0)
            data.forEachIndexed { i, v ->
                val x = i * canvas.size.width / (data.size - 1).coerceAtLeast(1)
                // Canvas y grows downward, so the value is flipped: v equal to max lands at the
                // top, v = 0 at the bottom.
                val y = canvas.size.height - (v / max * canvas.size.height).toFloat()
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            canvas.drawPath(
                path = path,
                color = color,
                style = Stroke(
                    w, cap = StrokeCap.Round,
                    pathEffect = if (dash) PathEffect.dashPathEffect(floatArrayOf(12f, 10f)) else null
                )
            )
        }
        drawCurve(sPaid, FolioMuted, 4f, dash = true)
        drawCurve(sLow, FolioAmber, 4.5f)
        drawCurve(sMid, FolioIndigoSoft, 6.5f)
        drawCurve(sHigh, FolioMintLight, 5f)
    }
}
