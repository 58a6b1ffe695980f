/*
 * Wraps the donut in a rounded, bordered card and passes DonutCardContent the envelopes together
 * with their combined value.
 */
package com.welrodor.finance.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.welrodor.finance.data.EnvelopeItem

internal class DonutCard(private val positiveEnvs: List<EnvelopeItem>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Flooring the total at 1.0 keeps shares computed from it finite when the values sum to
        // zero.
        val totalVal = positiveEnvs.sumOf { it.value }.coerceAtLeast(1.0)
        Card(
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = FolioSurface),
            border = BorderStroke(1.dp, FolioBorder)
        ) {
            DonutCardContent(positiveEnvs, totalVal)
        }
    }
}
