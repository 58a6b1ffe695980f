/*
 * Builds a callback that stores the raw monthly budget text; submission later parses it,
 * defaulting to zero.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

private fun DcaMonthlyChange(dcaMonthlyState: MutableState<String>): (String) -> Unit = { dcaMonthlyState.value = it }
