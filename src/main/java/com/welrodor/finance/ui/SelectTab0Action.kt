/*
 * Click callback that switches the shared tab state to index 0.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableIntState

internal class SelectTab0Action(private val tab: MutableIntState) : () -> Unit { override fun invoke() { tab.intValue = 0 } }
