package iq.regago.stub

// Part of the stand-in for the app's REST backend (see StubServer).
// Sign-in calls: auth/*.
//
// The rule (codes are 6 digits, valid 10 minutes, single use; a wrong one is 400 invalid_code, an
// expired one 400 code_expired; every code is also returned as devCode, for development):
//  - auth/login: unknown email or wrong password → 401 invalid_credentials.
//    A user whose email is not verified → 403 {error:"email_not_verified", email, devCode}; the app
//    then calls auth/verify-email (auth/resend-email-code sends another code).
//    A user flagged twoFactor (seed: secure@regago.example) → 403 {error:"two_factor_required", email,
//    devCode}; the app then calls auth/verify-2fa. Otherwise 200 {token, user}.
//  - auth/signup: name, email, password (6+ characters) → 200 {needsEmailVerify:true, email, devCode}
//    (no token until auth/verify-email); an email in use → 409 email_taken.
//  - auth/request-otp {phone} → {ok, devCode}; auth/verify-otp {phone, code} signs in the user with that
//    phone, creating a phone-only account (email "", no password) the first time.
//  - auth/forgot-password {email} or {phone} → {ok, devCode} (devCode null for an unknown account);
//    auth/reset-password {email|phone, code, password} sets the password.
//  - More than 5 codes for one purpose and address within 10 minutes → 429 too_many_requests.

fun Router.authRoutes() {
    post("auth/login") { req ->
        val email = req.strReq("email").trim().lowercase()
        val u = userByEmail(email)
        if (u == null || u.password == null || u.password != req.strReq("password")) throw ApiError(401, "invalid_credentials", "Wrong email or password")
        when {
            !u.emailVerified -> throw ApiError(403, "email_not_verified", "Verify your email first", u.email, issueCode("verify-email", u.email))
            u.twoFactor -> throw ApiError(403, "two_factor_required", "Enter the code we emailed you", u.email, issueCode("2fa", u.email))
        }
        authResponse(u)
    }

    post("auth/signup") { req ->
        val name = req.strReq("name").trim()
        val email = req.strReq("email").trim().lowercase()
        val password = req.strReq("password")
        if (name.isEmpty()) throw badRequest("Name is required")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw badRequest("Enter a valid email")
        if (password.length < 6) throw badRequest("Password must be at least 6 characters")
        if (userByEmail(email) != null) throw conflict("email_taken", "This email is already registered")
        val phone = req.str("phone")?.trim().orEmpty()
        if (phone.isNotEmpty() && userByPhone(phone) != null) throw conflict("phone_taken", "This phone is already registered")
        val u = User(Db.newId("u"), name = name, email = email, phone = phone, password = password, emailVerified = false)
        Db.s.users += u
        mapOf("token" to null, "user" to null, "needsEmailVerify" to true, "email" to email, "devCode" to issueCode("verify-email", email))
    }

    post("auth/resend-email-code") { req ->
        val u = userByEmail(req.strReq("email")) ?: throw notFound("No account with this email")
        if (u.emailVerified) throw badRequest("This email is already verified")
        mapOf("ok" to true, "devCode" to issueCode("verify-email", u.email))
    }

    post("auth/verify-email") { req ->
        val u = userByEmail(req.strReq("email")) ?: throw notFound("No account with this email")
        checkCode("verify-email", u.email, req.strReq("code"))
        u.emailVerified = true
        authResponse(u)
    }

    post("auth/verify-2fa") { req ->
        val u = userByEmail(req.strReq("email")) ?: throw notFound("No account with this email")
        checkCode("2fa", u.email, req.strReq("code"))
        authResponse(u)
    }

    post("auth/request-otp") { req ->
        val phone = normPhone(req.strReq("phone"))
        if (phone.length < 8) throw badRequest("Enter a valid phone number")
        mapOf("ok" to true, "devCode" to issueCode("otp", phone))
    }

    post("auth/verify-otp") { req ->
        val phone = normPhone(req.strReq("phone"))
        checkCode("otp", phone, req.strReq("code"))
        val u = userByPhone(phone) ?: User(Db.newId("u"), phone = "+$phone", password = null).also { Db.s.users += it }
        authResponse(u)
    }

    post("auth/forgot-password") { req ->
        val u = req.str("email")?.let(::userByEmail) ?: req.str("phone")?.let(::userByPhone)
        if (req.str("email").isNullOrBlank() && req.str("phone").isNullOrBlank()) throw badRequest("Email or phone is required")
        mapOf("ok" to true, "devCode" to u?.let { issueCode("reset", it.id, req.str("email")?.ifBlank { null } ?: req.str("phone").orEmpty()) })
    }

    post("auth/reset-password") { req ->
        val u = req.str("email")?.let(::userByEmail) ?: req.str("phone")?.let(::userByPhone)
            ?: throw ApiError(400, "invalid_code", "The code is incorrect or expired.")
        val password = req.strReq("password")
        if (password.length < 6) throw badRequest("Password must be at least 6 characters")
        checkCode("reset", u.id, req.strReq("code"))
        u.password = password
        mapOf("ok" to true, "devCode" to null)
    }
}
