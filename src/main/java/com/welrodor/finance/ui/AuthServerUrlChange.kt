/*
 * Builds a text-change callback that writes each typed value into serverUrl.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal fun AuthServerUrlChange(serverUrl: MutableState<String>) = { it: String -> serverUrl.value = it }
