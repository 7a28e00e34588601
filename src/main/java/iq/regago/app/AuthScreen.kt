/*
 * A Compose screen for signing in, in several ways: by email and password, by a one-time code sent
 * to a phone, by creating an account, by entering an emailed code for verification or a second
 * factor, and by resetting a forgotten password in two steps. Every form value lives in remembered
 * MutableState owned by AuthScreen. A single `when` picks one view, checking the code-stage flags
 * first, then the reset stage, then the sign-in or sign-up form. Buttons go through send, which
 * refuses blank fields, sets busy and launches the request on the screen's coroutine scope. The
 * request blocks shown here clear busy themselves and then either advance the state or set error,
 * which is drawn under whichever view is active. Failed logins and sign-ups are read through
 * errorBody, which decodes the server's JSON error.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * All state below is remembered for this composition, so typed values survive switching between
 * views (sign-in, sign-up, reset) until the screen leaves composition.
 */
@Composable
fun AuthScreen(nav: NavController) {
    val c = RegaTheme.colors
    val app = LocalAppState.current
    val scope = rememberCoroutineScope()

    // Only the email path reads mode; the phone path uses one form for both signing in and signing
    // up.
    val mode = remember { mutableStateOf(Mode.LOGIN) }
    val method = remember { mutableStateOf(Method.EMAIL) }
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val country = remember { mutableStateOf(Country.IQ) }
    // Read only when both SMS and WhatsApp are enabled (see otpChannel); otherwise the single
    // enabled channel is used and this value is ignored.
    val channel = remember { mutableStateOf("sms") }
    // Set true after a successful code request, which swaps the phone form's Send code button for
    // the code field and the Verify button.
    val otpSent = remember { mutableStateOf(false) }
    val code = remember { mutableStateOf("") }
    // Shared by the phone code form and the emailed code stage; it holds whatever code the last
    // response carried, or null.
    val devCode = remember { mutableStateOf<String?>(null) }
    // Code stages: the emailed verification code (after sign-up or an unverified login) and the
    // emailed second factor.
    val verifyEmail = remember { mutableStateOf(false) }
    val twoFactor = remember { mutableStateOf(false) }
    // While true, AuthButton dims and ignores taps, so a second request cannot start while one is
    // running.
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Password reset: 0 = none, 1 = ask for a code, 2 = code and new password.
    val forgotStage = remember { mutableStateOf(0) }
    // Chooses reset by phone; it takes effect only when AuthConfig.resetWhatsapp is also on (see
    // byPhone).
    val forgotWhatsapp = remember { mutableStateOf(false) }
    val forgotPhone = remember { mutableStateOf("") }
    val forgotCode = remember { mutableStateOf("") }
    val forgotNewPass = remember { mutableStateOf("") }
    val forgotDevCode = remember { mutableStateOf<String?>(null) }
    // Set by the reset flow so the login form can show the password-changed note; tapping Forgot
    // password? clears it.
    val forgotDone = remember { mutableStateOf(false) }

    // Example: with email off and SMS on, usePhone is true whatever method holds. With both email
    // and SMS on, the user's method choice decides.
    val phoneOn = AuthConfig.sms || AuthConfig.whatsapp
    val usePhone = phoneOn && (method.value == Method.PHONE || !AuthConfig.email)
    // Both channels on: the user's pick. Only WhatsApp on: "whatsapp". Anything else: "sms".
    val otpChannel = if (AuthConfig.sms && AuthConfig.whatsapp) channel.value else if (AuthConfig.whatsapp) "whatsapp" else "sms"
    // The same number form as the reset helper: dialling code plus the local number without one leading 0.
    fun fullPhone(local: String) = country.value.code + local.removePrefix("0")

    // Refuses empty fields; otherwise marks the form busy and launches the request, which clears busy.
    fun send(vararg fields: String, block: suspend () -> Unit) {
        // Any blank argument stops here: no request is made and busy stays as it was. Callers pass
        // only the fields their step requires.
        if (fields.any { it.isBlank() }) {
            error.value = L("Please fill in all fields.")
            return
        }
        error.value = null
        busy.value = true
        // busy is not cleared here; each block resets it once its request has finished.
        scope.launch { block() }
    }

    // Keeps the typed email when the server sends none. It clears any old code. twoFa chooses
    // which flag to raise, and only the Back link lowers both flags.
    fun codeStage(sentTo: String?, sentCode: String?, twoFa: Boolean) {
        email.value = sentTo ?: email.value
        devCode.value = sentCode
        code.value = ""
        if (twoFa) twoFactor.value = true else verifyEmail.value = true
    }

    ScreenScaffold(nav, app.brand.name) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Branch order matters: a pending code stage is shown ahead of the reset stages and
            // the normal form.
            when {
                verifyEmail.value || twoFactor.value -> {
                    Text(L("Enter the code we emailed to"), color = c.muted, fontSize = 14.sp)
                    Text(ltr(email.value), color = c.ink, fontWeight = FontWeight.Bold)
                    DevCodeNote(devCode.value)
                    AuthField(L("Code"), code, "123456", KeyboardType.Number)
                    AuthButton(L("Verify"), busy.value) {
                        send(code.value) {
                            // The verify helpers receive the state holders themselves, so they can
                            // change email, code, busy and error directly.
                            if (twoFactor.value) authVerifyTwoFactor(email, code, busy, app, scope, nav, error)
                            else authVerifyEmail(email, code, busy, app, scope, nav, error)
                        }
                    }
                    // Only the email-verification stage offers a resend; the second-factor stage
                    // does not.
                    if (verifyEmail.value) AuthLink(L("Send a new code")) {
                        scope.launch { authResendEmailCode(email, devCode, error) }
                    }
                    AuthLink(L("Back")) {
                        // Leaving the code stage drops both flags together with the code and
                        // devCode, so a later stage starts empty.
                        verifyEmail.value = false; twoFactor.value = false
                        code.value = ""; devCode.value = null; error.value = null
                    }
                }
                forgotStage.value == 1 -> {
                    Text(L("Reset your password"), color = c.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    if (AuthConfig.resetWhatsapp) {
                        PillToggle(listOf(L("Email") to false, L("WhatsApp") to true), forgotWhatsapp.value) {
                            forgotWhatsapp.value = it
                        }
                    }
                    // Both the toggle and the config flag must be on. If WhatsApp reset is turned
                    // off, the email field is used even when forgotWhatsapp was left true.
                    val byPhone = forgotWhatsapp.value && AuthConfig.resetWhatsapp
                    if (byPhone) PhoneRow(country, forgotPhone, L("Phone"))
                    else AuthField(L("Email"), email, "you@example.com", KeyboardType.Email)
                    AuthButton(L("Send code"), busy.value) {
                        // Only the field in use (phone or email) has to be filled in.
                        send(if (byPhone) forgotPhone.value else email.value) {
                            // A phone reset always asks for the "whatsapp" channel. An email reset
                            // sends the trimmed address.
                            val req = if (byPhone) ForgotPasswordReq(phone = fullPhone(forgotPhone.value), channel = "whatsapp")
                            else ForgotPasswordReq(email = email.value.trim())
                            // runCatching catches network and HTTP failures alike, and busy is
                            // cleared before either outcome is handled.
                            val result = runCatching { Api.service.forgotPassword(req) }
                            busy.value = false
                            result.onSuccess {
                                forgotDevCode.value = it.devCode
                                forgotCode.value = ""; forgotNewPass.value = ""
                                // On success the code and new-password fields are emptied and the
                                // second stage opens, showing any devCode from the response.
                                forgotStage.value = 2
                            }
                            result.onFailure { error.value = L("Something went wrong. Please try again.") }
                        }
                    }
                    AuthLink(L("Back")) { forgotStage.value = 0; error.value = null }
                }
                forgotStage.value == 2 -> {
                    Text(L("Reset your password"), color = c.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text(L("Enter the code we sent you and choose a new password."), color = c.muted, fontSize = 14.sp)
                    DevCodeNote(forgotDevCode.value)
                    AuthField(L("Code"), forgotCode, "123456", KeyboardType.Number)
                    AuthField(L("New password"), forgotNewPass, password = true)
                    AuthButton(L("Reset password"), busy.value) {
                        // Both the code and the new password must be non-blank before the reset
                        // request starts.
                        send(forgotCode.value, forgotNewPass.value) {
                            // authResetPassword is handed every state it may change, including the
                            // login password, the stage, the devCode and the done flag.
                            authResetPassword(
                                forgotWhatsapp, country, forgotPhone, forgotCode, forgotNewPass, email, busy,
                                password, forgotStage, forgotDevCode, forgotDone, error,
                            )
                        }
                    }
                    // Going back keeps the typed email or phone, so the user can request another
                    // code.
                    AuthLink(L("Back")) { forgotStage.value = 1; error.value = null }
                }
                else -> {
                    Text(
                        L("Sign in or create an account to book cars and manage your trips."),
                        color = c.muted, fontSize = 14.sp,
                    )
                    // Switching mode clears the error but keeps every typed field.
                    PillToggle(listOf(L("Sign in") to Mode.LOGIN, L("Create account") to Mode.SIGNUP), mode.value) {
                        mode.value = it; error.value = null
                    }
                    // The email/phone toggle appears only when email and at least one phone
                    // channel are both enabled; otherwise usePhone alone decides the form.
                    if (AuthConfig.email && phoneOn) {
                        PillToggle(listOf(L("Email") to Method.EMAIL, L("Phone") to Method.PHONE), method.value) {
                            method.value = it; error.value = null
                        }
                    }
                    if (usePhone) {
                        // A phone account is created on its first verified code, so sign-in and
                        // sign-up share this form.
                        if (AuthConfig.sms && AuthConfig.whatsapp) {
                            PillToggle(listOf(L("SMS") to "sms", L("WhatsApp") to "whatsapp"), channel.value) {
                                channel.value = it
                            }
                        }
                        PhoneRow(country, phone, L("Phone"))
                        // Shared by the first Send code button and the Send a new code link. A
                        // success clears any typed code and sets otpSent.
                        val requestCode: () -> Unit = {
                            send(phone.value) {
                                val result = runCatching { Api.service.requestOtp(OtpReq(fullPhone(phone.value), otpChannel)) }
                                busy.value = false
                                result.onSuccess { devCode.value = it.devCode; code.value = ""; otpSent.value = true }
                                result.onFailure { error.value = L("Something went wrong. Please try again.") }
                            }
                        }
                        if (otpSent.value) {
                            DevCodeNote(devCode.value)
                            AuthField(L("Code"), code, "123456", KeyboardType.Number)
                            AuthButton(L("Verify"), busy.value) {
                                // Verify uses whatever number the phone field holds at that
                                // moment, built with fullPhone in the same way as the code
                                // request.
                                send(phone.value, code.value) {
                                    val result = runCatching {
                                        Api.service.verifyOtp(VerifyOtpReq(fullPhone(phone.value), code.value.trim()))
                                    }
                                    busy.value = false
                                    // onSignedIn receives the verify response together with the
                                    // app state, scope and nav.
                                    result.onSuccess { onSignedIn(app, scope, nav, it) }
                                    // Every failure, network errors included, shows the
                                    // incorrect-or-expired text.
                                    result.onFailure { error.value = L("The code is incorrect or expired.") }
                                }
                            }
                            AuthLink(L("Send a new code"), requestCode)
                        } else {
                            AuthButton(L("Send code"), busy.value, requestCode)
                        }
                    } else if (mode.value == Mode.LOGIN) {
                        // Shown after a completed reset until Forgot password? is tapped again.
                        if (forgotDone.value) {
                            Text(L("Your password was changed. Sign in with the new one."), color = c.brand, fontSize = 14.sp)
                        }
                        AuthField(L("Email"), email, "you@example.com", KeyboardType.Email)
                        AuthField(L("Password"), password, password = true)
                        AuthButton(L("Sign in"), busy.value) {
                            send(email.value, password.value) {
                                // The email is trimmed and the password is sent exactly as typed.
                                val result = runCatching { Api.service.login(LoginReq(email.value.trim(), password.value)) }
                                busy.value = false
                                result.onSuccess { onSignedIn(app, scope, nav, it) }
                                result.onFailure { e ->
                                    // The email-verify and second-factor steps come as an error
                                    // body carrying the email and, in development, the code.
                                    val body = e.errorBody()
                                    // A null body (a network error, or an error body that does not
                                    // parse) goes to else. There, an HTTP error reads as wrong
                                    // credentials and any other failure shows the generic text.
                                    when (body?.error) {
                                        "email_not_verified" -> codeStage(body.email, body.devCode, twoFa = false)
                                        "two_factor_required" -> codeStage(body.email, body.devCode, twoFa = true)
                                        else -> error.value =
                                            if (e is HttpException) L("Incorrect email or password.")
                                            else L("Something went wrong. Please try again.")
                                    }
                                }
                            }
                        }
                        // Opening the reset flow also hides the password-changed note and clears
                        // the error.
                        AuthLink(L("Forgot password?")) {
                            forgotStage.value = 1; forgotDone.value = false; error.value = null
                        }
                    } else {
                        AuthField(L("Full name"), name)
                        AuthField(L("Email"), email, "you@example.com", KeyboardType.Email)
                        AuthField(L("Password"), password, password = true)
                        // The phone is not passed to send, so it may stay blank; a blank phone
                        // becomes null in SignupReq, and a non-blank one goes through fullPhone.
                        PhoneRow(country, phone, L("Phone (optional)"))
                        AuthButton(L("Create account"), busy.value) {
                            send(name.value, email.value, password.value) {
                                val result = runCatching {
                                    Api.service.signup(
                                        SignupReq(
                                            name = name.value.trim(),
                                            email = email.value.trim(),
                                            password = password.value,
                                            phone = phone.value.trim().ifBlank { null }?.let { fullPhone(it) },
                                        )
                                    )
                                }
                                busy.value = false
                                // When verification is needed, a blank email from the server
                                // becomes null, so codeStage keeps the address the user typed.
                                result.onSuccess { r ->
                                    if (r.needsEmailVerify) codeStage(r.email.ifBlank { null }, r.devCode, twoFa = false)
                                    else onSignedIn(app, scope, nav, AuthResponse(r.token!!, r.user!!))
                                }
                                // email_taken gets its own text. Any other failure shows the
                                // server's message when one parses, else the generic text.
                                result.onFailure { e ->
                                    val body = e.errorBody()
                                    error.value =
                                        if (body?.error == "email_taken") L("That email is already registered.")
                                        else body?.message ?: L("Something went wrong. Please try again.")
                                }
                            }
                        }
                    }
                }
            }
            // One error line serves every view. Each view's actions set it or clear it before
            // starting.
            error.value?.let { Text(it, color = c.red, fontSize = 13.sp) }
        }
    }
}

/** The server's error body of a failed request, when it has one that parses. */
private fun Throwable.errorBody(): ApiErrorBody? {
    // Only an HttpException that has a response and an error body yields text. string() reads the
    // body stream, which can be read only once.
    val raw = (this as? HttpException)?.response()?.errorBody()?.string() ?: return null
    // Api.json ignores unknown keys, so extra fields do no harm; a body that does not parse gives
    // null.
    return runCatching { Api.json.decodeFromString(ApiErrorBody.serializer(), raw) }.getOrNull()
}

/** In development the server returns the code it sent; it is shown so it can be typed in. */
@Composable
private fun DevCodeNote(devCode: String?) {
    // Nothing is drawn when the server sent no code.
    if (devCode == null) return
    Text("${L("Development code")}: ${ltr(devCode)}", color = RegaTheme.colors.muted, fontSize = 13.sp)
}

/**
 * password = true overrides kb with the password keyboard and masks the input. The placeholder
 * appears only when non-empty. PhoneRow passes a weight modifier in place of the default
 * fillMaxWidth.
 */
@Composable
private fun AuthField(
    label: String,
    state: MutableState<String>,
    placeholder: String = "",
    kb: KeyboardType = KeyboardType.Text,
    password: Boolean = false,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    val c = RegaTheme.colors
    TextField(
        value = state.value,
        onValueChange = { state.value = it },
        singleLine = true,
        label = { Text(label) },
        placeholder = { if (placeholder.isNotEmpty()) Text(placeholder, color = c.muted) },
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else kb),
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        colors = TextFieldDefaults.colors(
            focusedTextColor = c.ink,
            unfocusedTextColor = c.ink,
            focusedContainerColor = c.card,
            unfocusedContainerColor = c.card,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
        modifier = modifier.clip(RoundedCornerShape(12.dp)),
    )
}

/** The dialling-code picker (Iraq first) beside the local number. */
@Composable
private fun PhoneRow(country: MutableState<Country>, phone: MutableState<String>, label: String) {
    val c = RegaTheme.colors
    // Controls only this dropdown; the chosen country is written to the shared country state,
    // which fullPhone reads.
    var open by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box {
            Text(
                "${country.value.flag} ${ltr(country.value.code)}",
                modifier = Modifier.cardStyle(12).clickable { open = true }.padding(horizontal = 12.dp, vertical = 18.dp),
                color = c.ink,
            )
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                // Lists Country.entries in declaration order; each item writes its value to the
                // shared state and closes the menu.
                Country.entries.forEach { k ->
                    DropdownMenuItem(
                        text = { Text("${k.flag} ${ltr(k.code)}") },
                        onClick = { country.value = k; open = false },
                    )
                }
            }
        }
        // weight(1f) lets the number field take the row's remaining width beside the picker.
        AuthField(label, phone, "7501234560", KeyboardType.Phone, modifier = Modifier.weight(1f))
    }
}

/**
 * While busy the button is drawn at half opacity and its click is disabled.
 */
@Composable
private fun AuthButton(label: String, busy: Boolean, onClick: () -> Unit) {
    val c = RegaTheme.colors
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(if (busy) c.brand.copy(alpha = 0.5f) else c.brand)
            .clickable(enabled = !busy, onClick = onClick)
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = c.onBrand, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun AuthLink(label: String, onClick: () -> Unit) {
    // Unlike AuthButton, a link is never disabled, so it stays tappable while a request runs.
    Text(
        label,
        modifier = Modifier.clickable(onClick = onClick).padding(vertical = 4.dp),
        color = RegaTheme.colors.brand, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
    )
}
