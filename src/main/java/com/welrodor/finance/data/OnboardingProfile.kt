/*
 * The onboarding answers: envelopes followed, goal and horizon, and the DCA settings. completed
 * is set by the onboarding screen when it saves.
 */
package com.welrodor.finance.data

data class OnboardingProfile(
    val completed: Boolean = false,
    val envelopes: List<String>,
    val goal: String,
    val horizonYears: Int,
    val dcaEnabled: Boolean,
    val dcaMonthly: Double,
    val dcaFrequency: String,
    val dcaDay: Int,
)
