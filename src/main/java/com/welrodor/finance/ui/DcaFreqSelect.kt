/*
 * Builds a click handler that sets the frequency state to the captured value f.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

private fun DcaFreqSelect(
    f: String,
    dcaFreqState: MutableState<String>,
): () -> Unit = { dcaFreqState.value = f }
