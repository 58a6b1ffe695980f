/*
 * Draws the net-wealth history as an area chart: a gradient line through points scaled to the
 * canvas, a fading fill beneath it, and a dot on the latest value at the right edge.
 */
package com.welrodor.finance.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

import com.welrodor.finance.data.HistorySnapshot

// ---------------------------------------------------------------------------------------------
//  UI::Dashboard : Dessin de l'area chart
// ---------------------------------------------------------------------------------------------
internal class PriceTrendDrawer(private val hist: List<HistorySnapshot>) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val values = hist.map { it.netWealth }
        val lo = values.min()
        val range = values.max() - lo
        // A flat history gives a range of zero, and dividing by 1 instead puts every point on the
        // bottom margin.
        val denom = if (range > 0.0) range else 1.0
        // Spacing by size minus one puts the first point at x 0 and the last at the full width.
        val dx = canvas.size.width / (hist.size - 1)
        val line = Path()
        val fill = Path()
        for (i in values.indices) {
            val x = i * dx
            // Values map into the height minus 8 px, leaving 4 px top and bottom: with height 108
            // and values from 100 to 200, a value of 150 gives y = 108 − 50 − 4 = 54.
            val y = canvas.size.height - ((values[i] - lo) / denom * (canvas.size.height - 8f)).toFloat() - 4f
            // The fill starts at the bottom-left corner, so that after tracing the line and
            // dropping to the bottom-right corner, closing it encloses the area under the curve.
            if (i == 0) { line.moveTo(x, y); fill.moveTo(x, canvas.size.height); fill.lineTo(x, y) }
            else { line.lineTo(x, y); fill.lineTo(x, y) }
        }
        fill.lineTo(canvas.size.width, canvas.size.height)
        fill.close()
        canvas.drawPath(fill, brush = Brush.verticalGradient(listOf(FolioIndigo.copy(alpha = 0.35f), Color.Transparent)))
        canvas.drawPath(line, brush = Brush.horizontalGradient(listOf(FolioIndigo, FolioMint)), style = Stroke(width = 5f, cap = StrokeCap.Round))
        // Point final (dernière valeur)
        val lastY = canvas.size.height - ((values.last() - lo) / denom * (canvas.size.height - 8f)).toFloat() - 4f
        canvas.drawCircle(color = FolioMintLight, radius = 6.5f, center = Offset(canvas.size.width, lastY))
    }
}
