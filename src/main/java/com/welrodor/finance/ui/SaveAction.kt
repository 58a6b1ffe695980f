/*
 * Apply handler that first sets savingState and clears the old status. It then launches a
 * coroutine that saves the config, fetches a snapshot for the config's scope and redraws every
 * widget with that snapshot. If any step throws, it redraws from the cached snapshot and shows the
 * exception message. savingState is reset in every case.
 */
package com.welrodor.finance.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.WidgetConfig
import com.welrodor.finance.widget.FinanceWidgetUpdater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Applies: saves widget config + refreshes the widget. */
internal class SaveAction(
    private val scope: CoroutineScope,
    private val savingState: MutableState<Boolean>,
    private val statusMsgState: MutableState<String?>,
    private val api: FinanceApi,
    private val ctx: Context,
    private val cfgState: MutableState<WidgetConfig>,
) : () -> Unit {
    override fun invoke() {
        // Set before launch so the button label switches at once.
        savingState.value = true
        statusMsgState.value = null
        scope.launch {
            try {
                api.saveWidgetConfig(cfgState.value)
                // Reads cfgState.value again, so any edit made while saving is used.
                val snap = api.fetchWidgetSnapshot(cfgState.value.scope)
                FinanceWidgetUpdater.renderAll(ctx, snap, cfgState.value)
                statusMsgState.value = "Widget mis à jour et synchronisé ✓"
            } catch (e: Exception) {
                // Falls back to the cached snapshot when saving or fetching fails
                FinanceWidgetUpdater.renderAll(ctx, api.getCachedWidgetSnapshot(), cfgState.value)
                statusMsgState.value = "Enregistré localement (${e.message})"
            } finally {
                savingState.value = false
            }
        }
    }
}
