/*
 * Builds a text-change callback that stores each typed value in email.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal fun AuthEmailChange(email: MutableState<String>) = { it: String -> email.value = it }
