/*
 * Composes the app's root UI inside FinanceTheme and switches between loading, auth, onboarding
 * and main screens through one string state. The starting screen depends only on whether the
 * session store holds a token. loadDash is the single path that fetches the dashboard and moves
 * the screen forward. Child screens get callbacks that rerun it, clear the incoming link or return
 * to onboarding.
 */
package com.welrodor.finance

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.SessionStore
import com.welrodor.finance.ui.AuthScreen
import com.welrodor.finance.ui.FinanceTheme
import com.welrodor.finance.ui.MainAppScreen
import com.welrodor.finance.ui.OnboardingScreen
import com.welrodor.finance.widget.FinanceWidgetUpdater
import kotlinx.coroutines.launch

@Composable
fun MainActivityContent(
    store: SessionStore,
    api: FinanceApi,
    incomingUri: Uri?,
    activity: MainActivity
) {
    FinanceTheme {
        val scope = rememberCoroutineScope()
        // Screen names are plain strings, so a value the when below does not match renders
        // nothing.
        var screen by remember { mutableStateOf(if (store.token == null) "auth" else "loading") }
        // Starts from the API's cached copy, and every loadDash call replaces it.
        var dashboard by remember { mutableStateOf(api.getCachedDashboard()) }
        // Kept in state so MainAppScreen can consume the link once, because its callback sets it
        // to null.
        var uri by remember { mutableStateOf(incomingUri) }

        // Fetches the dashboard, picks the next screen and refreshes the home-screen widget
        suspend fun loadDash() {
            val data = api.fetchDashboard()
            dashboard = data
            // The dashboard is assigned before the screen, so the main branch sees it as non-null.
            screen = if (data.user.onboardingDone) "main" else "onboarding"
            FinanceWidgetUpdater.refreshAsync(activity)
        }

        // With a Unit key this runs once while the composable stays in composition, and without a
        // token the auth screen waits for its own callback.
        LaunchedEffect(Unit) {
            if (store.token != null) {
                loadDash()
            }
        }

        when (screen) {
            "loading" -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            "auth" -> AuthScreen(store, api, { scope.launch { loadDash() } })
            "onboarding" -> OnboardingScreen(dashboard?.profile, api, { scope.launch { loadDash() } })
            "main" -> dashboard?.let { current ->
                MainAppScreen(
                    current,
                    store,
                    api,
                    uri,
                    { uri = null },
                    { loadDash() },
                    { screen = "onboarding" },
                    { scope.launch { if (store.token != null) loadDash() } }
                )
            } ?: Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // Shown when the screen is main but no dashboard exists yet.
                CircularProgressIndicator()
            }
            else -> {}
        }
    }
}
