/*
 * Draws the donut ring as one arc per envelope, clockwise from the top, each sized by its share of
 * the total and coloured from the chart palette, which cycles when envelopes outnumber colours.
 */
package com.welrodor.finance.ui

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

import com.welrodor.finance.data.EnvelopeItem

// ---------------------------------------------------------------------------------------------
//  UI::Dashboard : Dessin du donut
// ---------------------------------------------------------------------------------------------
internal class DonutSegmentsDrawer(private val positiveEnvs: List<EnvelopeItem>, private val totalVal: Double) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val stroke = Stroke(width = 24f, cap = StrokeCap.Butt)
        var startAngle = -90f
        positiveEnvs.forEachIndexed { i, env ->
            val sweep = (env.value / totalVal * 360.0).toFloat().coerceAtLeast(3f)
            canvas.drawArc(
                color = folioChartPalette[i % folioChartPalette.size],
                startAngle = startAngle,
                sweepAngle = sweep - 2f,
                useCenter = false,
                size = Size(canvas.size.width, canvas.size.height),
                style = stroke
            )
            startAngle += sweep
        }
    }
}
