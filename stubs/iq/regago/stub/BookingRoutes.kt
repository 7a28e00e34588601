package iq.regago.stub

// Part of the stand-in for the app's REST backend (see StubServer).
// The renter's bookings: trips, bookings, bookings/sign, bookings/extend.
//
// Money (whole IQD): days = endDate − startDate (at least 1); price = daily price × days; service fee =
// price × CarDetail.commissionRate (rounded); delivery = the car's deliveryFee when deliveryRequested;
// insurance = the plan's dailyRate × days; driver = (driverDailyPrice, else the config's driverPrice)
// × days. totalAmount = price + service fee + delivery + insurance + driver; the deposit is refundable
// and not in the total. An instantBook car is CONFIRMED at once, any other PENDING (the host decides).

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.roundToLong

/** Trip */
fun Booking.trip(): Map<String, Any?> {
    val c = Db.s.cars.firstOrNull { it.id == vehicleId }
    return mapOf(
        "id" to id, "status" to status, "vehicleId" to vehicleId, "vehicleTitle" to (c?.title ?: ""), "city" to (c?.city ?: ""),
        "photoUrl" to c?.photos?.firstOrNull(), "startDate" to startDate, "endDate" to endDate, "startTime" to startTime,
        "endTime" to endTime, "totalDays" to totalDays, "totalAmount" to totalAmount.toString(), "currency" to currency,
        "withDriver" to withDriver, "deliveryAddress" to deliveryAddress, "deliveryLat" to deliveryLat, "deliveryLng" to deliveryLng,
        "canSign" to canSign(), "signedAt" to signedAt, "signerName" to signerName, "signatureData" to signatureData,
        "notes" to emptyList<Any>(),
    )
}

/** A CONFIRMED or ACTIVE trip that is not signed yet. */
fun Booking.canSign() = status in setOf("CONFIRMED", "ACTIVE") && signedAt == null

fun days(start: LocalDate, end: LocalDate) = maxOf(1L, ChronoUnit.DAYS.between(start, end)).toInt()

/** The caller's own booking (as renter); 404 otherwise. */
fun Req.myBooking(u: User): Booking = Db.s.bookings.firstOrNull { it.id == strReq("bookingId") && it.renterId == u.id }
    ?: throw notFound("No such booking")

fun Router.bookingRoutes() {
    // The caller's bookings as renter, newest trip first.
    get("trips") { req ->
        val u = req.user()
        val trips = Db.s.bookings.filter { it.renterId == u.id }.sortedByDescending { it.startDate }
        mapOf("data" to trips.map { it.trip() }, "count" to trips.size)
    }

    post("bookings") { req ->
        val u = req.user()
        val car = carById(req.strReq("vehicleId"))?.takeIf { it.status == "ACTIVE" && !it.forSale } ?: throw notFound("No such car")
        if (car.contactOnly) throw badRequest("This car is booked by phone: call the owner")
        if (car.ownerId == u.id) throw badRequest("You can't book your own car")
        val start = parseDate(req.str("startDate"), "startDate")
        val end = parseDate(req.str("endDate"), "endDate")
        if (end.isBefore(start)) throw badRequest("The end date is before the start date")
        if (start.isBefore(LocalDate.now())) throw badRequest("The start date is in the past")
        if (!carFree(car.id, start, end)) throw conflict("not_available", "The car is already booked on these dates")
        val n = days(start, end)
        val plan = req.str("insurancePlanId")?.ifBlank { null }?.let { id ->
            car.insurancePlans.firstOrNull { it.id == id } ?: throw badRequest("Unknown insurance plan")
        }
        val withDriver = req.bool("withDriver", false)
        val cfg = Db.s.config
        if (withDriver && !(car.driverAvailable && cfg.driverEnabled)) throw badRequest("No driver is offered with this car")
        val delivery = req.bool("deliveryRequested", false)
        val subtotal = money(car.dailyPrice) * n
        val fee = (subtotal * car.commission()).roundToLong()
        val deliveryFee = if (delivery) money(car.deliveryFee) else 0
        val insurance = plan?.let { money(it.dailyRate) * n }
        val driver = if (withDriver) money(car.driverDailyPrice ?: cfg.driverPrice) * n else 0
        val b = Booking(
            Db.newId("b"), car.id, u.id, if (car.instantBook) "CONFIRMED" else "PENDING", start.toString(), end.toString(),
            totalDays = n, subtotal = subtotal, serviceFee = fee, deliveryFee = deliveryFee, insuranceFee = insurance,
            driverFee = driver, totalAmount = subtotal + fee + deliveryFee + (insurance ?: 0) + driver, currency = car.currency,
            withDriver = withDriver, deliveryRequested = delivery, deliveryAddress = req.str("deliveryAddress")?.ifBlank { null },
            deliveryLat = req.dbl("deliveryLat"), deliveryLng = req.dbl("deliveryLng"), insurancePlanId = plan?.id, createdAt = nowIso(),
        )
        Db.s.bookings += b
        val who = displayName(u.id)
        if (b.status == "PENDING") notify(car.ownerId, "New booking request", "$who asks for the ${car.title}, $start – $end.", "BOOKING_REQUEST", car.id)
        else notify(car.ownerId, "New booking", "$who booked the ${car.title}, $start – $end.", "BOOKING", car.id)
        mapOf(
            "id" to b.id, "status" to b.status, "startDate" to b.startDate, "endDate" to b.endDate,
            "totalAmount" to b.totalAmount.toString(), "deliveryFee" to b.deliveryFee.toString(),
            "insuranceFee" to b.insuranceFee?.toString(), "currency" to b.currency,
        )
    }

    // Signs a CONFIRMED or ACTIVE trip once (409 not_signable otherwise).
    post("bookings/sign") { req ->
        val u = req.user()
        val b = req.myBooking(u)
        val data = req.strReq("signatureData").trim()
        val name = req.strReq("signerName").trim()
        if (data.isEmpty()) throw badRequest("The signature is empty")
        if (name.isEmpty()) throw badRequest("Your name is required")
        if (!b.canSign()) throw conflict("not_signable", "This trip can't be signed")
        decodeImage(data, "signatureData")
        b.signedAt = nowIso(); b.signerName = name; b.signatureData = data
        mapOf("ok" to true, "signedAt" to b.signedAt)
    }

    // Moves a CONFIRMED or ACTIVE trip's end later; charge = extra days × daily price.
    post("bookings/extend") { req ->
        val u = req.user()
        val b = req.myBooking(u)
        if (b.status !in setOf("CONFIRMED", "ACTIVE")) throw conflict("not_extendable", "Only a confirmed or active trip can be extended")
        val oldEnd = LocalDate.parse(b.endDate)
        val newEnd = parseDate(req.str("newEndDate"), "newEndDate")
        if (!newEnd.isAfter(oldEnd)) throw badRequest("The new end date must be after ${b.endDate}")
        if (!carFree(b.vehicleId, oldEnd, newEnd, except = b.id)) throw conflict("not_available", "The car is booked on those dates")
        val car = Db.s.cars.first { it.id == b.vehicleId }
        val extra = ChronoUnit.DAYS.between(oldEnd, newEnd).toInt()
        val charge = money(car.dailyPrice) * extra
        b.endDate = newEnd.toString()
        b.totalDays = days(LocalDate.parse(b.startDate), newEnd)
        b.subtotal += charge
        b.totalAmount += charge
        notify(car.ownerId, "Trip extended", "${displayName(u.id)} extended the ${car.title} to $newEnd.", "BOOKING", car.id)
        mapOf("id" to b.id, "newEndDate" to b.endDate, "extraDays" to extra, "charge" to charge.toInt(), "currency" to b.currency)
    }
}
