/*
 * Wraps a label string in a composable lambda that renders it as Text.
 */
package com.welrodor.finance.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private fun DcaLabelContent(lbl: String): @Composable () -> Unit = { Text(lbl) }
