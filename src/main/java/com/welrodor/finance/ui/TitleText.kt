/*
 * Composable slot lambda that renders its fixed label through Material 3 Text.
 */
package com.welrodor.finance.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label text. */
internal class TitleText(
    private val label: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(label)
    }
}
