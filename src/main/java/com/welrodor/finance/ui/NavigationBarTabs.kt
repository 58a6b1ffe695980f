/*
 * Renders the four bottom navigation items (Home, Usage, Positions, Settings) inside a RowScope
 * the caller supplies. All four read and write one shared MutableIntState that holds the selected
 * tab index, 0 to 3.
 */
package com.welrodor.finance.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp

@Composable
internal fun NavigationBarTabs(scope: RowScope, tab: MutableIntState) {
    // The selected flag is recomputed from the shared state on every recomposition, so for an
    // index from 0 to 3 exactly one item is highlighted.
    scope.NavigationBarItem(
        selected = tab.intValue == 0,
        onClick = remember { SelectTab0Action(tab) },
        icon = { Text("\u25C6", fontSize = 20.sp) },
        label = { Text("Home", fontSize = 12.sp) },
    )
    scope.NavigationBarItem(
        selected = tab.intValue == 1,
        onClick = remember { SelectTab1Action(tab) },
        icon = { Text("\u2696", fontSize = 20.sp) },
        label = { Text("Usage", fontSize = 12.sp) },
    )
    scope.NavigationBarItem(
        selected = tab.intValue == 2,
        onClick = remember { SelectTab2Action(tab) },
        icon = { Text("\uD83D\uDCC8", fontSize = 20.sp) },
        label = { Text("Positions", fontSize = 12.sp) },
    )
    scope.NavigationBarItem(
        selected = tab.intValue == 3,
        onClick = remember { SelectTab3Action(tab) },
        icon = { Text("\u2699", fontSize = 20.sp) },
        label = { Text("Settings", fontSize = 12.sp) },
    )
}
