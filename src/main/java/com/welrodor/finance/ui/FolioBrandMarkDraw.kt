/*
 * Draws the brand mark at whatever size the DrawScope provides. It strokes a four-point polyline
 * with an indigo-to-mint gradient, then draws a mint dot over the line's end.
 */
package com.welrodor.finance.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

// Rising chart line with a dot marking its last point.
internal val FolioBrandMarkDraw: DrawScope.() -> Unit = {
                    val line = Path().apply {
                        // Coordinates are fractions of the canvas and y grows downward, so 0.78
                        // starts low. On a 100x100 canvas the points are (0,78), (34,42), (62,60)
                        // and (100,14): a rise, a dip, then the highest point.
                        moveTo(0f, size.height * 0.78f)
                        lineTo(size.width * 0.34f, size.height * 0.42f)
                        lineTo(size.width * 0.62f, size.height * 0.6f)
                        // The line ends on the right edge and the circle reuses this point, so the
                        // 6.5px dot and half of the 8px stroke reach past the width.
                        lineTo(size.width, size.height * 0.14f)
                    }
                    drawPath(
                        path = line,
                        brush = Brush.linearGradient(listOf(FolioIndigo, FolioMint)),
                        style = Stroke(width = 8f, cap = StrokeCap.Round, join = StrokeJoin.Round),
                    )
                    drawCircle(
                        color = FolioMint,
                        radius = 6.5f,
                        center = Offset(size.width, size.height * 0.14f),
                    )
                }
