/*
 * Builds a text-change callback that stores each typed value in displayName.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

internal fun AuthDisplayNameChange(displayName: MutableState<String>) = { it: String -> displayName.value = it }
