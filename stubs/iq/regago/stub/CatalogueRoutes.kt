package iq.regago.stub

// Part of the stand-in for the app's REST backend (see StubServer).
// Catalogue and public calls: config, i18n, slides, cars, cars/popular, cars/{id}, construction,
// legal/{slug}, payment-methods, cross-promo; photo uploads; favorites.

import java.time.LocalDate

/** CarListItem */
fun Car.listItem() = mapOf(
    "id" to id, "title" to title, "make" to make, "model" to model, "year" to year, "city" to city,
    "seats" to seats, "transmission" to transmission, "fuelType" to fuelType, "dailyPrice" to dailyPrice,
    "originalPrice" to originalPrice, "currency" to currency, "category" to category, "photoUrl" to photos.firstOrNull(),
    "instantBook" to instantBook, "isFeatured" to featured(), "isArmored" to isArmored, "isConstruction" to isConstruction,
    "equipmentType" to equipmentType, "hourlyPrice" to hourlyPrice, "contactOnly" to contactOnly, "contactPhone" to contactPhone,
    "driverAvailable" to driverAvailable, "driverDailyPrice" to driverDailyPrice,
)

fun carList(cars: List<Car>) = mapOf("data" to cars.map { it.listItem() }, "count" to cars.size)

/** The amenity keys with their labels in the locale. */
fun featureLabels(keys: List<String>, locale: String) = keys.map { k ->
    mapOf("key" to k, "label" to tr(locale, "app.amenity.$k", Db.s.amenities[k] ?: k))
}

/** Featured first, then the most booked, then the best rated. */
fun popular(): List<Car> = rentalCars().sortedWith(
    compareByDescending<Car> { it.featured() }
        .thenByDescending { c -> Db.s.bookings.count { it.vehicleId == c.id } }
        .thenByDescending { it.rating.average },
).take(6)

fun Req.flag(name: String): Boolean = q(name)?.lowercase() in setOf("true", "1", "yes", "on")

fun Router.catalogueRoutes() {
    get("config") {
        val c = Db.s.config
        mapOf(
            "brandName" to c.brandName, "logoUrl" to c.logoUrl, "authEmail" to c.authEmail, "authSms" to c.authSms,
            "authWhatsapp" to c.authWhatsapp, "supportWhatsapp" to c.supportWhatsapp, "driverEnabled" to c.driverEnabled,
            "driverPrice" to c.driverPrice, "resetWhatsapp" to c.resetWhatsapp, "saleEnabled" to c.saleEnabled,
        )
    }

    // The locale's dictionary of app.* keys; English has none (the app's own table is English).
    get("i18n") { req ->
        val loc = req.locale()
        mapOf("locale" to loc, "strings" to (Db.s.i18n[loc] ?: emptyMap()))
    }

    // Slides whose car is no longer listed drop out.
    get("slides") {
        val data = Db.s.slides.filter { s -> s.vehicleId == null || carById(s.vehicleId)?.status == "ACTIVE" }
        mapOf("data" to data.map { mapOf("id" to it.id, "imageUrl" to it.imageUrl, "vehicleId" to it.vehicleId, "linkUrl" to it.linkUrl, "title" to it.title) })
    }

    // Filters: city, category ("all" = none), q (every word in title/make/model), maxPrice (whole-unit
    // daily price), transmission, armored ("true"/"1"), startDate/endDate (cars held over them drop out).
    get("cars") { req ->
        var cars = rentalCars()
        req.q("city")?.let { c -> cars = cars.filter { it.city.equals(c, true) } }
        req.q("category")?.takeUnless { it.equals("all", true) }?.let { c -> cars = cars.filter { it.category.equals(c, true) } }
        req.q("q")?.lowercase()?.split(Regex("\\s+"))?.let { words ->
            cars = cars.filter { c -> "${c.title} ${c.make} ${c.model}".lowercase().let { t -> words.all { it in t } } }
        }
        req.q("maxPrice")?.let { m -> val max = m.toLongOrNull() ?: throw badRequest("maxPrice must be a number"); cars = cars.filter { money(it.dailyPrice) <= max } }
        req.q("transmission")?.let { t -> cars = cars.filter { it.transmission.equals(t, true) } }
        if (req.flag("armored")) cars = cars.filter { it.isArmored }
        val start = req.q("startDate")
        val end = req.q("endDate")
        if (start != null || end != null) {
            val s = parseDate(start ?: end, "startDate")
            val e = parseDate(end ?: start, "endDate")
            if (e.isBefore(s)) throw badRequest("endDate is before startDate")
            cars = cars.filter { carFree(it.id, s, e) }
        }
        carList(cars.sortedByDescending { it.featured() })
    }

    get("cars/popular") { carList(popular()) }

    // CarDetail of any listed car (rental or construction); 404 for an unknown id.
    get("cars/{id}") { req ->
        val c = carById(req.param("id"))?.takeIf { !it.forSale && (it.status == "ACTIVE" || it.ownerId == req.userOrNull()?.id) }
            ?: throw notFound("No such car")
        val loc = req.locale()
        val owner = userById(c.ownerId)
        val today = LocalDate.now()
        val similar = (if (c.isConstruction) Db.s.cars.filter { it.status == "ACTIVE" && it.isConstruction } else rentalCars())
            .filter { it.id != c.id }
            .sortedByDescending { (if (it.category == c.category) 2 else 0) + (if (it.city == c.city) 1 else 0) }
            .take(4)
        c.listItem() + mapOf(
            "mileageKm" to c.mileageKm, "address" to c.address, "latitude" to c.latitude, "longitude" to c.longitude,
            "depositAmount" to c.depositAmount, "deliveryFee" to c.deliveryFee,
            "horsepower" to c.horsepower, "topSpeedKph" to c.topSpeedKph, "cylinders" to c.cylinders, "doors" to c.doors,
            "color" to c.color, "features" to c.features, "featureLabels" to featureLabels(c.features, loc),
            "description" to c.description,
            "owner" to mapOf("id" to c.ownerId, "name" to owner?.name, "verified" to (owner?.verificationStatus == "VERIFIED")),
            "rating" to mapOf("average" to c.rating.average, "count" to c.rating.count),
            "available" to carFree(c.id, today, today),
            "photos" to c.photos,
            "damageMap" to c.damageMap.map { mapOf("part" to it.part, "kind" to it.kind) },
            "insurancePlans" to c.insurancePlans.map { mapOf("id" to it.id, "name" to it.name, "dailyRate" to it.dailyRate) },
            "commissionRate" to c.commission(),
            "similar" to similar.map { it.listItem() },
        )
    }

    get("construction") { req ->
        var items = Db.s.cars.filter { it.status == "ACTIVE" && it.isConstruction }
        req.q("equipmentType")?.let { t -> items = items.filter { it.equipmentType.equals(t, true) } }
        carList(items)
    }

    get("legal/{slug}") { req ->
        val slug = req.param("slug")
        val doc = Db.s.legal[slug] ?: throw notFound("No such document")
        val t = doc[req.locale()] ?: doc["en"] ?: doc.values.first()
        mapOf("slug" to slug, "title" to t.title, "body" to t.body)
    }

    get("payment-methods") {
        val data = Db.s.paymentMethods.filter { it.enabled }
        mapOf("data" to data.map { mapOf("code" to it.code, "label" to it.label, "isCash" to it.isCash) }, "count" to data.size)
    }

    // Rental cars for the sale pages, sale ads for the rental pages.
    get("cross-promo") {
        val sale = Db.s.cars.filter { it.forSale && it.status == "ACTIVE" && it.saleStatus != "SOLD" }.take(6)
        mapOf("rentStrip" to popular().map { it.listItem() }, "saleStrip" to sale.map { it.saleItem() })
    }

    // Multipart photos (any part with a filename) for the caller's own vehicle or sale ad; at most
    // 10 per vehicle, the first is the cover. Returns every photo URL of the vehicle.
    post("owner/vehicles/{id}/photos") { req ->
        val u = req.user()
        val car = carById(req.param("id")) ?: throw notFound("No such vehicle")
        if (car.ownerId != u.id) throw ApiError(403, "forbidden", "Not your vehicle")
        val files = req.files()
        if (files.isEmpty()) throw badRequest("No photos in the request")
        if (car.photos.size + files.size > 10) throw badRequest("At most 10 photos")
        val added = files.map { f ->
            val ext = when {
                f.contentType.contains("png") || f.filename.endsWith(".png", true) -> "png"
                f.contentType.contains("webp") -> "webp"
                else -> "jpg"
            }
            val path = "/uploads/vehicles/${car.id}/${car.photos.size + 1}-${Db.newId("p")}.$ext"
            Db.uploads[path] = (if (ext == "jpg") "image/jpeg" else "image/$ext") to f.bytes
            car.photos += path
            path
        }
        mapOf("photos" to car.photos, "count" to added.size)
    }

    get("favorites") { req ->
        val u = req.user()
        carList(u.favorites.mapNotNull { id -> carById(id)?.takeIf { it.status == "ACTIVE" } })
    }

    // Toggles the car in the caller's saved cars; answers the new state.
    post("favorites") { req ->
        val u = req.user()
        val id = req.strReq("vehicleId")
        carById(id) ?: throw notFound("No such car")
        val now = if (id in u.favorites) { u.favorites.remove(id); false } else { u.favorites += id; true }
        mapOf("favorited" to now)
    }
}
