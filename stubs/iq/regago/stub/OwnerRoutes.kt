package iq.regago.stub

// Part of the stand-in for the app's REST backend (see StubServer).
// Hosting: owner/vehicles GET/POST, owner/earnings, owner/cashout, owner/receipts,
// owner/subscription GET/POST, owner/bookings, owner/bookings/decision. (Photo uploads: CatalogueRoutes.)
//
// Earnings, over the bookings of the caller's vehicles, each worth to the host its price + delivery +
// driver (the service fee and insurance stay with the platform):
//   confirmed = COMPLETED trips; upcoming = CONFIRMED and ACTIVE trips;
//   available = COMPLETED not yet cashed out; requested = cashed out, awaiting payment; paidOut = settled.
// Decisions: accept PENDING→CONFIRMED, decline PENDING→DECLINED, start CONFIRMED→ACTIVE,
// complete ACTIVE→COMPLETED; another move is 409 invalid_transition, another host's booking 404.

import java.time.LocalDate

fun Booking.hostAmount() = subtotal + deliveryFee + driverFee

fun ownedCars(u: User) = Db.s.cars.filter { it.ownerId == u.id && !it.forSale && it.status != "DELETED" }
fun hostBookings(u: User): List<Booking> { val ids = ownedCars(u).map { it.id }.toSet(); return Db.s.bookings.filter { it.vehicleId in ids } }

fun Router.ownerRoutes() {
    get("owner/vehicles") { req ->
        val u = req.user()
        val cars = ownedCars(u)
        mapOf("data" to cars.map { c ->
            mapOf(
                "id" to c.id, "title" to c.title, "make" to c.make, "model" to c.model, "city" to c.city, "category" to c.category,
                "status" to c.status, "dailyPrice" to c.dailyPrice, "currency" to c.currency, "instantBook" to c.instantBook,
                "isFeatured" to c.featured(), "photoUrl" to c.photos.firstOrNull(),
                "activeBookings" to Db.s.bookings.count { it.vehicleId == c.id && it.status in setOf("CONFIRMED", "ACTIVE") },
            )
        }, "count" to cars.size)
    }

    // 403 host_not_approved unless the caller's hostStatus is APPROVED; 400 invalid_input without a
    // title, make or a daily price above 0. The car is listed (ACTIVE) at once.
    post("owner/vehicles") { req ->
        val u = req.user()
        if (u.hostStatus != "APPROVED") throw ApiError(403, "host_not_approved", "Your host account isn't approved yet")
        val title = req.str("title")?.trim().orEmpty()
        val make = req.str("make")?.trim().orEmpty()
        val price = money(req.str("dailyPrice"))
        if (title.isEmpty() || make.isEmpty() || price <= 0) throw badRequest("Title, make and a daily price are required")
        val city = req.str("city")?.trim()?.uppercase() ?: "ERBIL"
        if (city !in CITIES) throw badRequest("Unknown city")
        val c = Car(
            Db.newId("c"), u.id, title, make, req.str("model")?.trim().orEmpty(), req.int("year") ?: LocalDate.now().year, city,
            seats = req.int("seats") ?: 5, transmission = req.str("transmission") ?: "AUTOMATIC", fuelType = req.str("fuelType") ?: "PETROL",
            dailyPrice = price.toString(), mileageKm = req.int("mileageKm") ?: 0, address = req.str("address") ?: "",
            depositAmount = money(req.str("depositAmount") ?: "0").toString(), deliveryFee = money(req.str("deliveryFee") ?: "0").toString(),
            description = req.str("description") ?: "", instantBook = req.bool("instantBook", false), createdAt = nowIso(),
        )
        Db.s.cars += c
        mapOf("id" to c.id, "status" to c.status)
    }

    get("owner/earnings") { req ->
        val u = req.user()
        val bs = hostBookings(u)
        fun sum(f: (Booking) -> Boolean) = bs.filter(f).sumOf { it.hostAmount() }.toString()
        mapOf(
            "confirmed" to sum { it.status == "COMPLETED" },
            "upcoming" to sum { it.status in setOf("CONFIRMED", "ACTIVE") },
            "currency" to "IQD",
            "totalBookings" to bs.count { it.status !in setOf("DECLINED", "CANCELLED") },
            "activeListings" to ownedCars(u).count { it.status == "ACTIVE" },
            "pendingRequests" to bs.count { it.status == "PENDING" },
            "available" to sum { it.status == "COMPLETED" && it.payoutStatus == null },
            "requested" to sum { it.status == "COMPLETED" && it.payoutStatus == "REQUESTED" },
            "paidOut" to sum { it.status == "COMPLETED" && it.payoutStatus == "PAID" },
        )
    }

    // Everything available becomes requested (awaiting payment); 400 nothing_available when none is.
    post("owner/cashout") { req ->
        val u = req.user()
        val open = hostBookings(u).filter { it.status == "COMPLETED" && it.payoutStatus == null }
        if (open.isEmpty()) throw ApiError(400, "nothing_available", "Nothing to cash out")
        open.forEach { it.payoutStatus = "REQUESTED" }
        val requested = hostBookings(u).filter { it.payoutStatus == "REQUESTED" }.sumOf { it.hostAmount() }
        mapOf("ok" to true, "requested" to requested.toString(), "available" to "0")
    }

    get("owner/receipts") { req ->
        val u = req.user()
        val rs = Db.s.receipts.filter { it.hostId == u.id }.sortedByDescending { it.createdAt }
        mapOf("data" to rs.map {
            mapOf("id" to it.id, "number" to it.number, "amount" to it.amount, "currency" to it.currency, "method" to it.method,
                "reference" to it.reference, "payoutCount" to it.payoutCount, "createdAt" to it.createdAt)
        }, "count" to rs.size)
    }

    // Plans with names in the locale; commissionRate is a percentage ("8" = 8%).
    get("owner/subscription") { req ->
        val u = req.user()
        val loc = req.locale()
        mapOf(
            "plans" to Db.s.plans.map { mapOf("id" to it.id, "name" to it.name.loc(loc), "priceMonthly" to it.priceMonthly, "commissionRate" to it.commissionRate, "autoFeature" to it.autoFeature) },
            "current" to planOf(u)?.let { mapOf("planId" to it.id, "currentPeriodEnd" to u.planPeriodEnd) },
        )
    }

    // Subscribes to a plan for 30 days from today (or from the current period's end when renewing it).
    // Nothing is paid here: it answers 402 payment_required unless a test has paid for the caller's next subscription.
    post("owner/subscription") { req ->
        val u = req.user()
        val plan = Db.s.plans.firstOrNull { it.id == req.strReq("planId") } ?: throw notFound("No such plan")
        if (!Db.paid.remove(u.id)) throw ApiError(402, "payment_required", "Payment is required to subscribe.")
        val from = if (planOf(u)?.id == plan.id) LocalDate.parse(u.planPeriodEnd!!.take(10)) else LocalDate.now()
        u.planId = plan.id
        u.planPeriodEnd = from.plusDays(30).toString()
        mapOf("ok" to true, "currentPeriodEnd" to u.planPeriodEnd)
    }

    get("owner/bookings") { req ->
        val u = req.user()
        val bs = hostBookings(u).sortedWith(compareBy<Booking> { it.status != "PENDING" }.thenByDescending { it.startDate })
        mapOf("data" to bs.map { b ->
            val c = Db.s.cars.first { it.id == b.vehicleId }
            mapOf(
                "id" to b.id, "status" to b.status, "vehicleId" to b.vehicleId, "vehicleTitle" to c.title, "photoUrl" to c.photos.firstOrNull(),
                "renterName" to displayName(b.renterId), "startDate" to b.startDate, "endDate" to b.endDate, "totalDays" to b.totalDays,
                "subtotal" to b.subtotal.toString(), "deliveryFee" to b.deliveryFee.toString(), "totalAmount" to b.totalAmount.toString(),
                "currency" to b.currency,
            )
        }, "pending" to bs.count { it.status == "PENDING" }, "count" to bs.size)
    }

    post("owner/bookings/decision") { req ->
        val u = req.user()
        val b = hostBookings(u).firstOrNull { it.id == req.strReq("bookingId") } ?: throw notFound("No such booking")
        val action = req.strReq("action").lowercase()
        val (from, to) = when (action) {
            "accept" -> "PENDING" to "CONFIRMED"
            "decline" -> "PENDING" to "DECLINED"
            "start" -> "CONFIRMED" to "ACTIVE"
            "complete" -> "ACTIVE" to "COMPLETED"
            else -> throw badRequest("Unknown action: $action")
        }
        if (b.status != from) throw conflict("invalid_transition", "Can't $action a ${b.status} booking")
        if (action == "accept" && Db.s.bookings.any { it.id != b.id && it.vehicleId == b.vehicleId && it.status in setOf("CONFIRMED", "ACTIVE") &&
                overlaps(LocalDate.parse(b.startDate), LocalDate.parse(b.endDate), LocalDate.parse(it.startDate), LocalDate.parse(it.endDate)) }
        ) throw conflict("not_available", "Another booking holds these dates")
        b.status = to
        val title = Db.s.cars.first { it.id == b.vehicleId }.title
        val (t, body) = when (to) {
            "CONFIRMED" -> "Booking confirmed" to "Your trip in the $title is confirmed."
            "DECLINED" -> "Booking declined" to "The host declined your request for the $title."
            "ACTIVE" -> "Trip started" to "Your trip in the $title has started."
            else -> "Trip completed" to "Your trip in the $title is complete. Thank you!"
        }
        notify(b.renterId, t, body, "BOOKING_DECISION", b.vehicleId)
        mapOf("id" to b.id, "status" to b.status)
    }
}
