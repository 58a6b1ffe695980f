/*
 * Reads the onboarding form states into an OnboardingProfile, saves it through the API, and calls
 * onCompleted only when the save returns without throwing. On failure, the exception's message
 * goes into errorState. In every case, savingState is reset to false at the end.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.OnboardingProfile

private suspend fun submitOnboarding(
    api: FinanceApi,
    selectedEnvs: SnapshotStateList<String>,
    onCompleted: () -> Unit,
    goalState: MutableState<String>,
    horizonState: MutableFloatState,
    dcaEnabledState: MutableState<Boolean>,
    dcaMonthlyState: MutableState<String>,
    dcaFreqState: MutableState<String>,
    dcaDayState: MutableState<String>,
    errorState: MutableState<String?>,
    savingState: MutableState<Boolean>,
) {
    try {
        // Each state is read once here, and toList copies the selection. A decimal comma reads as
        // a point, a blank or non-numeric budget becomes 0.0, and a horizon of 7.9 truncates to 7.
        val profile = OnboardingProfile(
            envelopes = selectedEnvs.toList(),
            goal = goalState.value,
            horizonYears = horizonState.floatValue.toInt(),
            dcaEnabled = dcaEnabledState.value,
            dcaMonthly = dcaMonthlyState.value.replace(',', '.').toDoubleOrNull() ?: 0.0,
            dcaFrequency = dcaFreqState.value,
            // Day of month, kept within 1..28; unparsable input falls back to 5
            dcaDay = dcaDayState.value.toIntOrNull()?.coerceIn(1, 28) ?: 5,
        )
        api.saveOnboarding(profile)
        onCompleted()
    } catch (t: Exception) {
        // A null message leaves errorState null, so no error text is set.
        errorState.value = t.message
    } finally {
        // Runs after both success and failure, so the saving flag never stays on.
        savingState.value = false
    }
}
