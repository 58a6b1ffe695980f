/*
 * Save callback that, inside a coroutine, builds an updated profile from the edit states, sends it
 * to the API with the edited name, and then reports the outcome through profSaved.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState
import com.welrodor.finance.data.DashboardData
import com.welrodor.finance.data.FinanceApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveProfile(
    private val scope: CoroutineScope,
    private val api: FinanceApi,
    private val dashboard: DashboardData,
    private val onRefresh: () -> Unit,
    private val editDcaOn: MutableState<Boolean>,
    private val editDcaAmt: MutableState<String>,
    private val editName: MutableState<String>,
    private val profSaved: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                // Only the DCA fields change. A decimal comma reads as a point, and text that
                // does not parse becomes 0.0.
                val p = dashboard.profile.copy(
                    dcaEnabled = editDcaOn.value,
                    dcaMonthly = editDcaAmt.value.replace(',', '.').toDoubleOrNull() ?: 0.0,
                )
                api.saveOnboarding(p, editName.value)
                profSaved.value = "Profil mis à jour ✓"
                onRefresh()
            } catch (e: Exception) {
                // On failure the refresh is skipped, and a null message clears profSaved.
                profSaved.value = e.message
            }
        }
    }
}
