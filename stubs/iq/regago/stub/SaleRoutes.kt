package iq.regago.stub

// Part of the stand-in for the app's REST backend (see StubServer).
// Cars for sale: sale, sale/{id}, sale/meta, POST sale. (Photos: owner/vehicles/{id}/photos in
// CatalogueRoutes, for the ad's id; cross-promo: CatalogueRoutes.)
//
// A sale ad is a vehicle with forSale. A new ad waits for review (PENDING_REVIEW; not listed until an
// admin approves it) and comes with an order: the config's listing fee + the package's price;
// PENDING_PAYMENT when the total is above 0, else FREE.

/** SaleListItem */
fun Car.saleItem() = listItem() + mapOf(
    "salePrice" to salePrice, "saleNegotiable" to saleNegotiable, "saleStatus" to saleStatus,
    "mileageKm" to (mileageKm ?: 0), "sellerPhone" to (contactPhone ?: userById(ownerId)?.phone ?: ""),
)

fun Router.saleRoutes() {
    // Listed ads, unsold first then newest. Filters: city, make, yearFrom/yearTo, minPrice/maxPrice on
    // salePrice, currency (IQD/USD), q (every word in title/make/model).
    get("sale") { req ->
        var ads = Db.s.cars.filter { it.forSale && it.status == "ACTIVE" }
        req.q("city")?.let { c -> ads = ads.filter { it.city.equals(c, true) } }
        req.q("make")?.let { m -> ads = ads.filter { it.make.equals(m, true) } }
        req.q("yearFrom")?.toIntOrNull()?.let { y -> ads = ads.filter { it.year >= y } }
        req.q("yearTo")?.toIntOrNull()?.let { y -> ads = ads.filter { it.year <= y } }
        req.q("currency")?.let { c -> ads = ads.filter { it.currency.equals(c, true) } }
        req.q("minPrice")?.toLongOrNull()?.let { p -> ads = ads.filter { money(it.salePrice) >= p } }
        req.q("maxPrice")?.toLongOrNull()?.let { p -> ads = ads.filter { money(it.salePrice) <= p } }
        req.q("q")?.lowercase()?.split(Regex("\\s+"))?.let { words ->
            ads = ads.filter { c -> "${c.title} ${c.make} ${c.model}".lowercase().let { t -> words.all { it in t } } }
        }
        ads = ads.sortedWith(compareBy<Car> { it.saleStatus == "SOLD" }.thenByDescending { it.createdAt })
        mapOf("data" to ads.map { it.saleItem() }, "count" to ads.size)
    }

    get("sale/meta") { req ->
        val loc = req.locale()
        val cfg = Db.s.config
        mapOf(
            "enabled" to cfg.saleEnabled, "listingFee" to cfg.saleListingFee, "currency" to "IQD",
            "packages" to Db.s.salePackages.map {
                mapOf("id" to it.id, "key" to it.key, "name" to it.name.loc(loc), "desc" to it.desc.loc(loc), "price" to it.price, "currency" to it.currency, "channels" to it.channels)
            },
            "paymentMethods" to Db.s.paymentMethods.filter { it.enabled && !it.isCash }.map { mapOf("key" to it.code, "label" to it.label) },
        )
    }

    // A listed ad, or the caller's own pending one; 404 otherwise.
    get("sale/{id}") { req ->
        val c = carById(req.param("id"))?.takeIf { it.forSale && (it.status == "ACTIVE" || it.ownerId == req.userOrNull()?.id) }
            ?: throw notFound("No such ad")
        val seller = userById(c.ownerId)
        c.saleItem() + mapOf(
            "description" to c.description, "address" to c.address, "doors" to c.doors, "color" to c.color,
            "features" to c.features, "featureLabels" to featureLabels(c.features, req.locale()), "photos" to c.photos,
            "damageMap" to c.damageMap.map { mapOf("part" to it.part, "kind" to it.kind) }, "soldAt" to c.soldAt,
            "seller" to mapOf("id" to c.ownerId, "name" to (seller?.name ?: ""), "verified" to (seller?.verificationStatus == "VERIFIED")),
        )
    }

    // 403 sale_disabled while the config's saleEnabled is off; 400 invalid_input (with a message) for a
    // missing title, make, model, year or price, or an unknown package.
    post("sale") { req ->
        val u = req.user()
        if (!Db.s.config.saleEnabled) throw ApiError(403, "sale_disabled", "Selling cars is temporarily closed")
        val title = req.str("title")?.trim().orEmpty()
        val make = req.str("make")?.trim().orEmpty()
        val model = req.str("model")?.trim().orEmpty()
        val year = req.int("year") ?: 0
        val price = money(req.str("salePrice"))
        val missing = listOfNotNull(
            "title".takeIf { title.isEmpty() }, "make".takeIf { make.isEmpty() }, "model".takeIf { model.isEmpty() },
            "year".takeIf { year !in 1950..java.time.LocalDate.now().year + 1 }, "price".takeIf { price <= 0 },
        )
        if (missing.isNotEmpty()) throw badRequest("Please fill in: ${missing.joinToString(", ")}")
        val currency = (req.str("currency") ?: "IQD").uppercase()
        if (currency !in setOf("IQD", "USD")) throw badRequest("Currency must be IQD or USD")
        val city = (req.str("city") ?: "ERBIL").uppercase()
        if (city !in CITIES) throw badRequest("Unknown city")
        val pkg = req.str("packageId")?.ifBlank { null }?.let { id -> Db.s.salePackages.firstOrNull { it.id == id } ?: throw badRequest("Unknown package") }
        val car = Car(
            Db.newId("s"), u.id, title, make, model, year, city, seats = req.int("seats") ?: 5,
            transmission = req.str("transmission") ?: "AUTOMATIC", fuelType = req.str("fuelType") ?: "PETROL",
            category = req.str("category") ?: "SEDAN", currency = currency, mileageKm = req.int("mileageKm") ?: 0,
            description = req.str("description") ?: "", features = req.strList("features").toMutableList(),
            color = req.str("color") ?: "", doors = req.int("doors") ?: 4, status = "PENDING_REVIEW", forSale = true,
            salePrice = price.toString(), saleNegotiable = req.bool("saleNegotiable", false), createdAt = nowIso(),
        )
        Db.s.cars += car
        val fee = money(Db.s.config.saleListingFee)
        val pkgPrice = money(pkg?.price)
        val total = fee + pkgPrice
        val order = SaleOrder(Db.newId("o"), car.id, u.id, fee.toString(), pkgPrice.toString(), total.toString(), "IQD", if (total > 0) "PENDING_PAYMENT" else "FREE")
        Db.s.saleOrders += order
        mapOf(
            "id" to car.id, "status" to car.status,
            "order" to mapOf("id" to order.id, "listingFee" to order.listingFee, "packagePrice" to order.packagePrice, "total" to order.total, "currency" to order.currency, "status" to order.status),
        )
    }
}
