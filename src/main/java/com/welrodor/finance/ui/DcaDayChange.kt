/*
 * Builds a callback that stores the raw day text unvalidated; submission later parses and clamps
 * it.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

private fun DcaDayChange(dcaDayState: MutableState<String>): (String) -> Unit = { dcaDayState.value = it }
