package iq.regago.app

/** City codes of the sale screens; each has an app.city.<CODE> label. */
internal val SALE_CITIES = listOf("ERBIL", "SULAYMANIYAH", "DUHOK", "KIRKUK", "BAGHDAD", "BASRA")

/** Fuel codes, as sent in SaleCreateReq.fuelType. */
internal val SALE_FUELS = listOf("PETROL", "DIESEL", "HYBRID", "ELECTRIC")

/** Category codes; each has an app.cat.<code> label. */
internal val SALE_CATEGORIES = listOf("SEDAN", "SUV", "LUXURY", "SPORTS", "ELECTRIC")

/** Amenity keys; each has an app.amenity.<key> label. */
internal val SALE_FEATURE_KEYS = listOf(
    "bluetooth", "gps", "backup_camera", "sunroof", "usb", "carplay",
    "cruise", "leather", "heated_seats", "child_seat", "spare_tire", "aux",
)

internal fun saleCategoryLabel(code: String): String = LT("app.cat.${code.lowercase()}")

internal fun saleFuelLabel(code: String): String = when (code) {
    "PETROL" -> L("Petrol")
    "DIESEL" -> L("Diesel")
    "HYBRID" -> L("Hybrid")
    "ELECTRIC" -> LT("app.spec.electric")
    else -> code
}
