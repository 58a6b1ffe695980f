/*
 * Renders the widget detail screen for one WidgetConfig from the shared `snap` state: a title, the
 * total value, the total and daily P&L, a scrollable list of positions with optional logos, and
 * three actions. The caller owns `snap`, `logos` and `loading` as Compose state, so any write to
 * them, including from the refresh coroutine, recomposes this content. Refresh runs on
 * `Dispatchers.IO`: it sets `loading`, reads the access token from SessionStore, calls
 * `fetchWidgetSnapshot` and shows the fresh snapshot in place of the current one. `loading` then
 * disables the refresh button until the work ends. The other buttons delegate pinning and closing
 * to the activity.
 */
package com.welrodor.finance.widget

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.Formatters
import com.welrodor.finance.data.SessionStore
import com.welrodor.finance.data.WidgetConfig
import com.welrodor.finance.data.WidgetSnapshot
import com.welrodor.finance.ui.FolioIndigo
import com.welrodor.finance.ui.FolioAmber
import com.welrodor.finance.ui.FolioMintLight
import com.welrodor.finance.ui.FolioRoseLight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds no state of its own; every value it shows or changes comes from the constructor, so a new
 * snapshot, logo or loading flag set by the caller shows up on the next composition.
 */
internal class WidgetDetailActivityOnCreateContent(
    private val cfg: WidgetConfig,
    private val activity: WidgetDetailActivity,
    private val snap: MutableState<WidgetSnapshot?>,
    private val logos: SnapshotStateMap<String, Bitmap?>,
    private val loading: MutableState<Boolean>,
    private val store: SessionStore,
    private val scope: CoroutineScope,
    private val api: FinanceApi,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Falls back to a fixed title while `snap` is still null, so the header is never
                // empty before the first load.
                Text(
                    (snap.value?.title ?: "Finance Xael").uppercase(),
                    color = FolioAmber,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.2.sp,
                )
                Spacer(Modifier.height(4.dp))
                // Discrete mode hides the amount behind a mask
                Text(
                    if (cfg.discreteMode) "\u2022\u2022\u2022\u2022 \u20ac" else Formatters.eur(snap.value?.totalValue),
                    color = Color.White,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                // The P&L row is left out entirely until a snapshot exists, while the amount line
                // above still renders with a null total.
                if (snap.value != null) {
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        val s = snap.value!!
                        // In discrete mode only the percentage is shown, so no euro amount
                        // appears; otherwise the signed amount comes first, followed by the
                        // percentage in parentheses.
                        Text(
                            if (cfg.discreteMode) {
                                Formatters.pct(
                                    s.totalPnlPct,
                                )
                            } else {
                                Formatters.signedEur(
                                    s.totalPnl,
                                ) + " (" + Formatters.pct(s.totalPnlPct) + ")"
                            },
                            color = if (s.totalPnl >= 0) FolioMintLight else FolioRoseLight,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // The daily figure is always a percentage, so it is not masked in discrete
                        // mode, and its colour follows `dailyPnl` with zero shown as green.
                        Text(
                            "Jour ${Formatters.pct(s.dailyPnlPct)}",
                            color = if (s.dailyPnl >= 0) FolioMintLight else FolioRoseLight,
                            fontSize = 12.sp,
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                HorizontalDivider(color = Color.White.copy(alpha = 0.14f))
                Spacer(Modifier.height(8.dp))
                // A null snapshot and a snapshot with no rows both lead to the empty-state message
                // below.
                val rows = snap.value?.rows ?: emptyList()
                if (rows.isEmpty()) {
                    Text(
                        "Aucune position live dans ce périmètre.",
                        modifier = Modifier.padding(vertical = 12.dp),
                        color = Color.White.copy(alpha = 0.7f),
                        fontSize = 13.sp,
                    )
                } else {
                    // The height is capped at 260 dp, so a long position list scrolls inside the
                    // card instead of pushing the buttons off screen.
                    LazyColumn(
                        modifier = Modifier.heightIn(max = 260.dp),
                    ) {
                        items(rows) { row ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 6.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // `weight(1f)` gives the logo, ticker and name block all the width
                                // left over after the value and percentage texts, which keep their
                                // natural width; the ticker and name are cut with an ellipsis
                                // instead of wrapping.
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(9.dp),
                                    modifier = Modifier.weight(1f),
                                ) {
                                    // Logos are looked up by ticker in a snapshot map, so a bitmap
                                    // added after the first draw replaces the bullet on
                                    // recomposition.
                                    val b = logos[row.ticker]
                                    // The bullet is drawn when logos are turned off or when no
                                    // bitmap has been loaded yet for that ticker.
                                    if (cfg.showLogos && b != null) {
                                        androidx.compose.foundation.Image(
                                            bitmap = b.asImageBitmap(),
                                            contentDescription = null,
                                            modifier = Modifier.size(12.dp),
                                        )
                                    } else {
                                        Text("•", color = Color.White.copy(alpha = 0.7f), fontSize = 10.sp)
                                    }
                                    Column {
                                        Text(
                                            row.ticker,
                                            color = Color.White,
                                            fontSize = 13.sp,
                                            fontWeight = FontWeight.SemiBold,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis,
                                        )
                                        Text(row.name, color = Color.White.copy(alpha = 0.6f), fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    }
                                }
                                Text(Formatters.eur2(row.value), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                                // Row colour uses the sign of `pnlPct`, and zero is shown as
                                // green, the same as the totals.
                                Text(Formatters.pct(row.pnlPct), color = if ((row.pnlPct ?: 0.0) >= 0) FolioMintLight else FolioRoseLight, fontSize = 10.sp)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(14.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The widget refresh is started right after the coroutine is launched, without
                    // waiting for the snapshot reload to finish.
                    OutlinedButton(
                        onClick = {
                            scope.launch(Dispatchers.IO) {
                                // `runCatching` swallows any failure from the token read or the
                                // API call, so control always reaches the reset of `loading`
                                // below.
                                runCatching {
                                    loading.value = true
                                    val token = store.token
                                    // Without a token nothing is fetched, and the displayed
                                    // snapshot stays as it was.
                                    if (token != null) {
                                        val s = api.fetchWidgetSnapshot(cfg.scope)
                                        // The fresh snapshot is shown whole: title, totals and rows.
                                        snap.value = s
                                    }
                                }
                                // Placed outside `runCatching` so the button is re-enabled on both
                                // success and failure.
                                loading.value = false
                            }
                            FinanceWidgetUpdater.refreshAsync(activity)
                        },
                        modifier = Modifier.weight(1f),
                        enabled = !loading.value,
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                    ) {
                        Text(if (loading.value) "Actualisation..." else "Actualiser le widget", fontWeight = FontWeight.SemiBold)
                    }
                    // Weights of 1 and 1.2 make this button slightly wider than the refresh
                    // button, giving its longer label more room.
                    Button(
                        onClick = { activity.requestPinWidget() },
                        modifier = Modifier.weight(1.2f),
                        colors = ButtonDefaults.buttonColors(containerColor = FolioIndigo, contentColor = Color.White),
                    ) {
                        Text("Ajouter à l'écran d'accueil")
                    }
                }
                // `align` comes from the enclosing Column's scope and centres only this button;
                // every other child stays at the start.
                TextButton(onClick = { activity.finish() }, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                    Text("Fermer", color = Color.White.copy(alpha = 0.8f))
                }
            }
    }
}
