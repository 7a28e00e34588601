/*
 * Submits the document type and base64 images for verification, then updates the caller's Compose
 * state with the busy flag, success flag, popup flag and localized outcome text.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState

internal suspend fun verifySubmitEffect(
    app: AppState,
    needsBack: Boolean,
    docType: MutableState<String>,
    frontB64: MutableState<String?>,
    backB64: MutableState<String>,
    busy: MutableState<Boolean>,
    resultOk: MutableState<Boolean>,
    showVerifiedPopup: MutableState<Boolean>,
    result: MutableState<String>
) {
    // Any failure, including a missing front image, counts as no response
    val out = runCatching {
        Api.service.verifySubmit(
            VerifySubmitReq(
                type = docType.value,
                image = frontB64.value!!,
                back = if (needsBack) backB64.value else null
            )
        )
    }.getOrNull()
    // Runs after runCatching, so the busy flag clears whether the call succeeded or threw.
    busy.value = false
    resultOk.value = out?.docStatus == "VERIFIED"
    // The user is refreshed whenever the server answered, whatever the status.
    if (out != null) app.auth.refreshUser()
    if (resultOk.value) showVerifiedPopup.value = true
    // Reasons are checked before status, so a VERIFIED reply with reason "expired" raises the
    // popup but shows the expired text.
    result.value = when {
        out == null -> LT("app.verify.outcomePending")
        out.reason == "expired" -> LT("app.verify.outcomeExpired")
        out.reason == "type_mismatch" -> LT("app.verify.outcomeType")
        out.reason == "name_mismatch" -> LT("app.verify.outcomeName")
        out.docStatus == "VERIFIED" -> LT("app.verify.outcomeVerified")
        else -> LT("app.verify.outcomePending")
    }
}
