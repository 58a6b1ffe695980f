/*
 * Renders one envelope row of a lazy list as a full-width, clickable rounded card, looking up the
 * envelope by the index the list passes in. envVisual supplies the icon and tint for the envelope
 * type, and both are handed with the item to OverviewEnvelopeContent for the card body. Clicking
 * wraps the item and the onOpenEnvelope callback in an OverviewOpenClick.
 */
package com.welrodor.finance.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welrodor.finance.data.EnvelopeItem

class OverviewTabItem(
  private val items: List<EnvelopeItem>,
  private val onOpenEnvelope: (EnvelopeItem) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, i: Int) {
    // The index must lie within items, or the lookup throws.
    val item = items[i]
    val (icon, tint) = envVisual(item.type)
    Card(
            modifier =
                Modifier.fillMaxWidth().clickable(onClick = OverviewOpenClick(onOpenEnvelope, item)),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = FolioSurface),
            border = BorderStroke(1.dp, FolioBorder),
        ) {
          OverviewEnvelopeContent(tint, icon, item)
        }
  }
}
