package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import kotlinx.coroutines.launch

/** The Profile tab: account header, menu, language, appearance, app lock, sign out and deletion. */
@Composable
fun ProfileScreen(nav: NavController) {
    val app = LocalAppState.current
    val c = RegaTheme.colors
    val user = app.auth.user
    val showDelete = remember { mutableStateOf(false) }
    // Only the profile tells whether the account has a password, which the delete dialog asks for.
    val hasPassword = remember { mutableStateOf(true) }
    LaunchedEffect(app.auth.token) {
        if (app.auth.isLoggedIn) runCatching { Api.service.profile() }.onSuccess { hasPassword.value = it.hasPassword }
    }
    LazyColumn(
        Modifier.fillMaxSize().background(c.page),
        // The bottom padding keeps the last rows clear of the floating tab bar.
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 48.dp, bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(L("Profile"), color = c.ink, fontSize = 24.sp, fontWeight = FontWeight.Black)
                if (app.auth.isLoggedIn) {
                    Column(Modifier.fillMaxWidth().cardStyle().padding(16.dp)) {
                        user?.name?.takeIf { it.isNotBlank() }?.let {
                            Text(it, color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        }
                        Text(user?.email.orEmpty(), color = c.muted, fontSize = 14.sp)
                    }
                } else {
                    Column(Modifier.fillMaxWidth().cardStyle()) {
                        MenuRow(Icons.AutoMirrored.Filled.Login, L("Sign in")) { nav.navigate("auth") }
                    }
                }
            }
        }
        item { ProfileScreenItem(nav, c, user)(this) }
        if (app.auth.isLoggedIn) {
            // Verification and hosting are reached only from here.
            item {
                Column(Modifier.fillMaxWidth().cardStyle()) {
                    MenuRow(Icons.Filled.VerifiedUser, LT("app.verify.navTitle")) { nav.navigate("verify") }
                    Box(Modifier.fillMaxWidth().height(1.dp).background(c.hairline))
                    MenuRow(Icons.Filled.DirectionsCar, L("Switch to Hosting")) { nav.navigate("owner") }
                }
            }
        }
        item { with(ProfileScreenLanguageItem(app, c)) { Item() } }
        item { with(ProfileScreenAppearanceItem(app, c)) { Item() } }
        item {
            Row(
                Modifier.fillMaxWidth().cardStyle().padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Lock, null, tint = c.brand)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(LT("app.settings.lockTitle", mapOf("method" to L("biometrics"))), color = c.ink, fontWeight = FontWeight.Bold)
                    Text(LT("app.settings.lockBody"), color = c.muted, fontSize = 13.sp)
                }
                Switch(checked = app.appLock.enabled, onCheckedChange = { app.appLock.enableLock(it) })
            }
        }
        if (app.auth.isLoggedIn) {
            item { ProfileSignOutItem(c, app, nav).Content(this) }
            item { ProfileDeleteItem(showDelete, c).Content(this) }
        }
    }
    if (showDelete.value) DeleteAccountDialog(app, nav, showDelete, hasPassword)
}

/** One row of a menu card: icon, label and a chevron. */
@Composable
fun MenuRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    val c = RegaTheme.colors
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(22.dp), tint = c.brand)
        Spacer(Modifier.width(12.dp))
        Text(label, Modifier.weight(1f), color = c.ink, fontWeight = FontWeight.Medium)
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = c.muted)
    }
}

/** Confirms the deletion with the password, or with an emailed code when the account has none. */
@Composable
private fun DeleteAccountDialog(app: AppState, nav: NavController, showDelete: MutableState<Boolean>, hasPassword: MutableState<Boolean>) {
    val c = RegaTheme.colors
    val password = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val deleting = remember { mutableStateOf(false) }
    val sendingCode = remember { mutableStateOf(false) }
    val codeSent = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = { if (!deleting.value) showDelete.value = false },
        properties = DialogProperties(usePlatformDefaultWidth = false),
        title = { Text(L("Delete account")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(L("This permanently deletes your account and its data."), color = c.muted, fontSize = 14.sp)
                if (hasPassword.value) {
                    OutlinedTextField(
                        password.value, { password.value = it },
                        label = { Text(L("Password")) },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    )
                } else if (!codeSent.value) {
                    TextButton(
                        enabled = !sendingCode.value,
                        onClick = {
                            sendingCode.value = true
                            error.value = null
                            app.scope.launch { deleteAccountSendCode(sendingCode, codeSent, error) }
                        },
                    ) { Text(L("Send code")) }
                } else {
                    OutlinedTextField(
                        code.value, { code.value = it },
                        label = { Text(L("Code from email")) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                }
                error.value?.let { Text(it, color = c.red, fontSize = 13.sp) }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !deleting.value,
                onClick = {
                    deleting.value = true
                    error.value = null
                    // The app's scope (main thread) lets the deletion finish even if the dialog goes.
                    app.scope.launch {
                        runDeleteAccount(hasPassword, password, code, deleting, onDeleted = {
                            showDelete.value = false
                            app.auth.signOut()
                            nav.navigate("home") { popUpTo("home") { inclusive = true } }
                        }, error)
                    }
                },
            ) { Text(L("Delete"), color = c.red, fontWeight = FontWeight.Bold) }
        },
        dismissButton = {
            TextButton(onClick = { showDelete.value = false }) { Text(L("Cancel")) }
        },
    )
}
