/*
 * Builds a text-change callback that stores each typed value in password.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal fun AuthPasswordChange(password: MutableState<String>) = { it: String -> password.value = it }
