package iq.regago.app

import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.serialization.Serializable

@Serializable
data class Trip(
    val id: String,
    val status: String,
    val vehicleId: String,
    val vehicleTitle: String,
    val city: String,
    val photoUrl: String? = null,
    val startDate: String,            // yyyy-MM-dd
    val endDate: String,
    val startTime: String? = null,    // HH:mm or HH:mm:ss
    val endTime: String? = null,
    val totalDays: Int,
    val totalAmount: String,
    val currency: String,
    val withDriver: Boolean = false,
    val deliveryAddress: String? = null,
    val deliveryLat: Double? = null,
    val deliveryLng: Double? = null,
    val canSign: Boolean = false,
    val signedAt: String? = null,
    val signerName: String? = null,
    val signatureData: String? = null,
    val notes: List<TripNote> = emptyList(),
) {
    /**
     * Milliseconds-since-epoch for a date plus an optional time (10:00 when missing),
     * in the system zone; null when it can't be parsed.
     */
    private fun epoch(date: String, time: String?): Long? = try {
        val t = time ?: "10:00:00"
        // A five-character time such as "09:30" gets ":00" appended, so both HH:mm and HH:mm:ss
        // parse.
        val dt = LocalDateTime.parse("${date}T${if (t.length == 5) "$t:00" else t}")
        dt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    } catch (_: Throwable) { null }

    /**
     * Label + human remaining time:
     *  • before pickup → ("Starts in", "3d 4h")
     *  • during the trip → ("Time remaining", "1h 20m")
     *  • after return → ("Ended", "")
     *  • completed / cancelled / declined, or no parsable end → null
     */
    fun remaining(nowMs: Long): Pair<String, String>? {
        if (status == "COMPLETED" || status == "CANCELLED" || status == "DECLINED") return null
        val start = epoch(startDate, startTime)
        // An unparsable start skips the countdown and falls through to the end-time check.
        if (start != null && nowMs < start) return "Starts in" to human(start - nowMs)
        val end = epoch(endDate, endTime) ?: return null
        val left = end - nowMs
        // Exactly zero left counts as "Ended".
        return if (left > 0) "Time remaining" to human(left) else "Ended" to ""
    }

    private fun human(ms: Long): String {
        // Negative durations clamp to zero, giving "0m".
        val total = (ms / 1000).coerceAtLeast(0)
        val d = total / 86400; val h = (total % 86400) / 3600; val m = (total % 3600) / 60
        // Only the two largest units show: 273,600,000 ms is 3 days 4 hours, giving "3d 4h", and
        // minutes are dropped.
        return when { d > 0 -> "${d}d ${h}h"; h > 0 -> "${h}h ${m}m"; else -> "${m}m" }
    }
}
