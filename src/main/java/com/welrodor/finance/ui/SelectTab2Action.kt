/*
 * Click callback that switches the shared tab state to index 2.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableIntState

internal class SelectTab2Action(private val tab: MutableIntState) : () -> Unit { override fun invoke() { tab.intValue = 2 } }
