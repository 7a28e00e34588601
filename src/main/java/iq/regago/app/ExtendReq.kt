package iq.regago.app

import kotlinx.serialization.Serializable

/** طلب تمديد مدة حجز. */
@Serializable data class ExtendReq(val bookingId: String, val newEndDate: String)
