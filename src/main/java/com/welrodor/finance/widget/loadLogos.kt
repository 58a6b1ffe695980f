/*
 * Fills the logos map with one bitmap per ticker in the current snapshot, fetching only tickers
 * that have no entry yet.
 */
package com.welrodor.finance.widget

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.WidgetSnapshot

/**
 * Descarga los logos de las filas del snapshot que aún no estén cacheados.
 * Idempotente: si un ticker ya está en la caché local, no se vuelve
 * a pedir.
 */
internal suspend fun loadLogos(
    snap: MutableState<WidgetSnapshot?>,
    logos: SnapshotStateMap<String, Bitmap?>,
    api: FinanceApi,
) {
    val rows = snap.value?.rows ?: return
    for (row in rows) {
        // The check uses containsKey rather than a null test, so a ticker stored as null, or
        // repeated in rows, is fetched only once.
        if (!logos.containsKey(row.ticker)) {
            logos[row.ticker] = api.fetchLogoBitmap(row.ticker)
        }
    }
}
