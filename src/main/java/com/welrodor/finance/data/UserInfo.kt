/*
 * Holds a user's id, email and display name with isGuest and onboardingDone flags.
 */
package com.welrodor.finance.data

data class UserInfo(
    val id: String,
    val email: String,
    val displayName: String,
    val isGuest: Boolean,
    val onboardingDone: Boolean,
)
