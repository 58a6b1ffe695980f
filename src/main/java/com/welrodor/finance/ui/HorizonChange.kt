/*
 * Builds a callback that stores each new float in the horizon state; submission later truncates it
 * to whole years.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableFloatState

private fun HorizonChange(horizonState: MutableFloatState): (Float) -> Unit = {
                    horizonState.floatValue = it
                }
