/*
 * Builds a text-change callback that stores each typed registration password value.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal fun AuthRegisterPasswordChange(password: MutableState<String>) = { it: String -> password.value = it }
