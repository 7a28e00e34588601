package iq.regago.stub

// Part of the stand-in for the app's REST backend (see StubServer).
// The signed-in user's account: account GET/POST/DELETE, account/delete-code, verify GET/POST.
//
// Verification rule (nothing here reads documents): a document of type PASSPORT, or one sent with a
// back image, is VERIFIED at once; any other is PENDING (for the team's review). The user's
// verificationStatus becomes VERIFIED once any of their documents is, else PENDING.

import java.util.Base64

val CITIES = listOf("ERBIL", "SULAYMANIYAH", "DUHOK", "KIRKUK", "BAGHDAD", "BASRA")

/** Profile */
fun User.profile() = mapOf(
    "id" to id, "name" to name, "email" to email, "phone" to phone, "role" to role,
    "verificationStatus" to verificationStatus, "hostStatus" to hostStatus, "dateOfBirth" to dateOfBirth,
    "address" to address, "city" to city, "gender" to gender, "profileComplete" to profileComplete(),
    "hasPassword" to (password != null),
)

/** The bytes of a base64 image, bare or as a data URL; 400 when it is not base64. */
fun decodeImage(s: String, field: String): ByteArray =
    runCatching { Base64.getMimeDecoder().decode(s.substringAfter("base64,")) }.getOrNull()?.takeIf { it.isNotEmpty() }
        ?: throw badRequest("$field is not a base64 image")

fun Router.accountRoutes() {
    get("account") { req -> req.user().profile() }

    // Absent or null keys leave a field as it is; "" clears it (email and the date of birth can't be
    // cleared). The date of birth is read from dob, dateOfBirth or date_of_birth.
    post("account") { req ->
        val u = req.user()
        val email = req.str("email")?.trim()?.lowercase()?.ifEmpty { null }
        if (email != null && email != u.email.lowercase()) {
            if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw badRequest("Enter a valid email")
            if (userByEmail(email) != null) throw conflict("email_taken", "This email is already used by another account")
        }
        val dob = (req.str("dob") ?: req.str("dateOfBirth") ?: req.str("date_of_birth"))?.trim()?.ifEmpty { null }
        if (dob != null) {
            val d = runCatching { java.time.LocalDate.parse(dob) }.getOrNull() ?: throw badRequest("Date of birth must be yyyy-MM-dd")
            if (d.isAfter(java.time.LocalDate.now())) throw badRequest("Date of birth is in the future")
        }
        val gender = req.str("gender")?.trim()?.uppercase()
        if (gender != null && gender !in setOf("", "MALE", "FEMALE")) throw badRequest("Gender must be MALE or FEMALE")
        val city = req.str("city")?.trim()?.uppercase()
        if (city != null && city != "" && city !in CITIES) throw badRequest("Unknown city")
        val phone = req.str("phone")?.trim()
        if (!phone.isNullOrEmpty() && normPhone(phone) != normPhone(u.phone) && userByPhone(phone) != null) throw conflict("phone_taken", "This phone is already used by another account")

        req.str("name")?.let { u.name = it.trim() }
        phone?.let { u.phone = it }
        email?.let { u.email = it }
        dob?.let { u.dateOfBirth = it }
        req.str("address")?.let { u.address = it.trim() }
        city?.let { u.city = it }
        gender?.let { u.gender = it }
        u.profile()
    }

    post("account/delete-code") { req ->
        val u = req.user()
        mapOf("ok" to true, "devCode" to issueCode("delete", u.id, u.email.ifBlank { u.phone }))
    }

    // {password} for an account with a password (403 invalid_password when wrong), else {code} from
    // account/delete-code (400 invalid_code / code_expired). The user, their tokens and listings go.
    delete("account") { req ->
        val u = req.user()
        val password = req.str("password")
        val code = req.str("code")
        when {
            password != null -> if (u.password == null || password != u.password) throw ApiError(403, "invalid_password", "The password is incorrect")
            code != null -> checkCode("delete", u.id, code)
            else -> throw badRequest(if (u.password != null) "Password is required" else "Code is required")
        }
        Db.s.users.remove(u)
        Db.tokens.values.removeAll { it == u.id }
        Db.s.cars.filter { it.ownerId == u.id }.forEach { it.status = "DELETED" }
        Db.s.notifications.removeAll { it.userId == u.id }
        mapOf("ok" to true)
    }

    get("verify") { req ->
        val u = req.user()
        mapOf(
            "status" to u.verificationStatus,
            "documents" to Db.s.verifyDocs.filter { it.userId == u.id }.map {
                mapOf("id" to it.id, "type" to it.type, "status" to it.status, "reason" to null, "createdAt" to it.createdAt)
            },
        )
    }

    post("verify") { req ->
        val u = req.user()
        val type = req.strReq("type").trim().uppercase()
        if (type.isEmpty()) throw badRequest("type is required")
        decodeImage(req.strReq("image"), "image")
        val back = req.str("back")?.ifBlank { null }?.also { decodeImage(it, "back") }
        val status = if (type == "PASSPORT" || back != null) "VERIFIED" else "PENDING"
        Db.s.verifyDocs += VerifyDocRec(Db.newId("d"), u.id, type, status, back != null, nowIso())
        u.verificationStatus = if (Db.s.verifyDocs.any { it.userId == u.id && it.status == "VERIFIED" }) "VERIFIED" else "PENDING"
        mapOf("docStatus" to status, "ocrRan" to false, "matched" to (status == "VERIFIED"), "reason" to null)
    }
}
