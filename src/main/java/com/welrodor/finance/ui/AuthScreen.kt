/*
 * The sign-in screen shown while no token is stored. Three modes share one form state: sign in
 * (email, password), create an account (name, email, password) and link this device with a
 * pairing code. A blank guest space and the server address sit under the form. Every handler is
 * one of the auth fragments of this package; each stores the server address first and hands the
 * signed-in user to onAuthenticated.
 */
package com.welrodor.finance.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.SessionStore
import com.welrodor.finance.data.UserInfo

/**
 * Each field below lives in remember, so it survives recomposition but resets if the screen leaves
 * the composition; onAuthenticated is passed on to the handlers rather than called here.
 */
@Composable
fun AuthScreen(store: SessionStore, api: FinanceApi, onAuthenticated: (UserInfo) -> Unit) {
    // Coroutines launched by the handlers run in this scope and are cancelled when the screen
    // leaves the composition.
    val scope = rememberCoroutineScope()
    // Holds one of "login", "register" or "pair"; the when below shows the login form for any
    // other value.
    val mode = remember { mutableStateOf("login") }
    val displayName = remember { mutableStateOf("") }
    // Email and password are shared by the login and register forms, so text typed on one tab is
    // still there after switching to the other.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val pairCode = remember { mutableStateOf("") }
    // Read from the store once, at first composition; edits stay in this state until a handler
    // copies them to the store.
    val serverUrl = remember { mutableStateOf(store.serverUrl) }
    val showServerField = remember { mutableStateOf(false) }
    // While true, every submit button and the guest button are disabled, and the register button's
    // label switches to "Création…".
    val loading = remember { mutableStateOf(false) }
    // A non-null message is shown under whichever form is active.
    val error = remember { mutableStateOf<String?>(null) }

    // verticalScroll lets the form grow past the screen height, e.g. with the server field open
    // and the keyboard up.
    Column(
        modifier = Modifier.fillMaxSize().background(FolioBg).verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Spacer(Modifier.height(24.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Canvas(modifier = Modifier.size(34.dp), onDraw = FolioBrandMarkDraw)
            Spacer(Modifier.width(14.dp))
            Text("Folio", color = FolioText, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
        }
        Text("Tout ton patrimoine, en un coup d'œil.", color = FolioMuted, fontSize = 14.sp)
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(FolioSurface),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // Each pair maps a mode key to its tab label; AuthTabLabel is told whether that key is
            // the current mode.
            listOf("login" to "Connexion", "register" to "Inscription", "pair" to "Appairer").forEach { (k, label) ->
                TextButton(onClick = AuthModeSwitch(k, mode, error)) { AuthTabLabel(mode.value == k, label)(this) }
            }
        }
        when (mode.value) {
            "register" -> {
                OutlinedTextField(displayName.value, AuthDisplayNameChange(displayName), Modifier.fillMaxWidth(), label = { Text("Nom affiché") }, singleLine = true)
                OutlinedTextField(email.value, AuthRegisterEmailChange(email), Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
                OutlinedTextField(password.value, AuthRegisterPasswordChange(password), Modifier.fillMaxWidth(), label = { Text("Mot de passe") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
                // The state holders themselves are passed, not their current text, so the register
                // task reads whatever they hold when it runs.
                Button(
                    onClick = AuthSubmitAction(store, scope, serverUrl, loading, error, onAuthenticated, api, displayName, email, password),
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = !loading.value,
                ) { Text(if (loading.value) "Création…" else "Créer mon compte", fontWeight = FontWeight.Bold) }
            }
            "pair" -> {
                Text("Sur un appareil déjà connecté : Réglages › Lier un appareil, puis saisis le code ici.", color = FolioMuted, fontSize = 13.sp)
                OutlinedTextField(pairCode.value, PairCodeInputHandler(pairCode), Modifier.fillMaxWidth(), label = { Text("Code d'appairage") }, singleLine = true)
                // Only the pair code and the server address feed this handler; the email and
                // password states are not passed.
                Button(
                    onClick = PairingClaimClick(store, scope, serverUrl, loading, error, onAuthenticated, api, pairCode),
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = !loading.value,
                ) { LinkAccountButtonLabel(loading)(this) }
            }
            else -> {
                OutlinedTextField(email.value, AuthEmailChange(email), Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
                OutlinedTextField(password.value, AuthPasswordChange(password), Modifier.fillMaxWidth(), label = { Text("Mot de passe") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
                Button(
                    onClick = AuthLoginClick(store, scope, serverUrl, loading, error, onAuthenticated, api, email, password),
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = !loading.value,
                ) { AuthSubmitLabel(loading) }
            }
        }
        // Shared by all three modes and by the guest button, since all of them are given the same
        // error holder.
        error.value?.let { Text(it, color = FolioRoseLight, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
        // Offered in every mode; it takes no form field, only the server address and the shared
        // loading and error holders.
        OutlinedButton(
            onClick = GuestLoginClick(store, scope, serverUrl, loading, error, onAuthenticated, api),
            modifier = Modifier.fillMaxWidth().height(50.dp),
            enabled = !loading.value,
        ) { CreateSpaceButtonLabel(loading)(this) }
        // The label is built from both the toggle and the current address.
        TextButton(onClick = ServerFieldToggle(showServerField)) { AuthServerLabel(showServerField, serverUrl) }
        // Hiding the field keeps serverUrl as typed, so a changed address still applies to the
        // next submit.
        if (showServerField.value) {
            OutlinedTextField(serverUrl.value, AuthServerUrlChange(serverUrl), Modifier.fillMaxWidth(), label = { Text("Adresse du serveur") }, singleLine = true)
        }
    }
}
