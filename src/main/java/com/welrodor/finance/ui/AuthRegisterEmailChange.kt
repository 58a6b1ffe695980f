/*
 * Builds a text-change callback that stores each typed registration email value.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal fun AuthRegisterEmailChange(email: MutableState<String>) = { it: String -> email.value = it }
