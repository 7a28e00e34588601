package iq.regago.app

import kotlinx.serialization.Serializable

/** Signs a booking's rental agreement: the signature as a PNG data URL and the signer's name. */
@Serializable
data class SignReq(val bookingId: String, val signatureData: String, val signerName: String)
