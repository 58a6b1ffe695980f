/*
 * The main screen once onboarding is done: a bottom navigation over one tab index (0 Home,
 * 1 the selected envelope, 2 the plan, 3 Settings) and a progress bar while a refresh runs.
 */
package com.welrodor.finance.ui

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welrodor.finance.data.DashboardData
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.SessionStore

@Composable
fun MainAppScreen(
    dashboard: DashboardData,
    store: SessionStore,
    api: FinanceApi,
    incomingUri: Uri?,
    onUriConsumed: () -> Unit,
    onRefresh: suspend () -> Unit,
    onOpenOnboarding: () -> Unit,
    onReload: () -> Unit,
) {
    val tab = remember { mutableIntStateOf(0) }
    val refreshing = remember { mutableStateOf(false) }
    Scaffold(
        containerColor = FolioBg,
        bottomBar = { NavigationBar(containerColor = FolioSurface) { NavigationBarTabs(this, tab) } },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            if (refreshing.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        }
    }
}
