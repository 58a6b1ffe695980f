/*
 * Composable slot lambda that renders its fixed label as Material 3 text.
 */
package com.welrodor.finance.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label text. */
internal class LabelText(
    private val label: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(label)
    }
}
