/*
 * Renders one position of an envelope as a clickable card whose body also shows the position's
 * weight within the envelope. The weight is computed fresh on each composition from the position
 * and envelope values. Clicking the card opens a quote with the ticker and pru, while logos and
 * the edit callback pass straight through to PortfolioCardBody.
 */
package com.welrodor.finance.ui

import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welrodor.finance.data.EnvelopeItem
import com.welrodor.finance.data.PositionItem

class PortfolioItem(
  private val items: List<PositionItem>,
  private val env: EnvelopeItem,
  private val onOpenQuote: (String, Double) -> Unit,
  private val logos: Map<String, Bitmap?>,
  private val onEditPosition: (PositionItem) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, i: Int) {
    val item = items[i]
    // Share of the envelope's value held by this position, clamped to [0, 1].
    val weight =
            if (env.value > 0 && item.value != null) {
              (item.value / env.value).toFloat().coerceIn(0f, 1f)
            } else 0f
    Card(
            modifier =
                Modifier.fillMaxWidth()
                    .clickable(
                        onClick =
                            remember(onOpenQuote, item) { { onOpenQuote(item.ticker, item.pru) } },
                    ),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = FolioSurface),
            border = BorderStroke(1.dp, FolioBorder),
        ) {
          PortfolioCardBody(logos, item, weight, onEditPosition)
        }
  }
}
