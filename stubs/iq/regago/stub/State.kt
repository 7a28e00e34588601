package iq.regago.stub

// Core of the stand-in backend: the in-memory state, loaded from the class-path resource /seed.json,
// and the helpers every routes file shares (users and tokens, codes, dates, money, notifications).
//
// Seed dates: a string "@day+N" / "@day-N" / "@day" anywhere in seed.json becomes the date N days
// from today (yyyy-MM-dd), so "@day-3T09:00:00Z" is a timestamp three days ago.

import kotlinx.serialization.Serializable
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID

@Serializable
class Config(
    var brandName: String = "RêgaGo",
    var logoUrl: String? = null,
    var authEmail: Boolean = true,
    var authSms: Boolean = true,
    var authWhatsapp: Boolean = true,
    var supportWhatsapp: String = "",
    var driverEnabled: Boolean = false,
    var driverPrice: String = "0",
    var resetWhatsapp: Boolean = false,
    var saleEnabled: Boolean = false,
    /** The platform's service-fee rate on a booking's price, for hosts without a plan. */
    var commissionRate: Double = 0.10,
    var saleListingFee: String = "0",
)

@Serializable
class User(
    var id: String,
    var name: String? = null,
    var email: String = "",
    var phone: String = "",
    /** Null for an account made by phone login (it deletes with an emailed code). */
    var password: String? = null,
    var role: String = "RENTER",
    var verificationStatus: String = "UNVERIFIED",
    var hostStatus: String = "NONE",
    var dateOfBirth: String = "",
    var address: String = "",
    var city: String = "",
    var gender: String = "",
    var emailVerified: Boolean = true,
    /** Login asks for an emailed second-factor code. */
    var twoFactor: Boolean = false,
    var planId: String? = null,
    var planPeriodEnd: String? = null,
    var favorites: MutableList<String> = mutableListOf(),
)

@Serializable class Rating(var average: Double = 0.0, var count: Int = 0)
@Serializable class Damage(val part: String, val kind: String)
@Serializable class Insurance(val id: String, val name: String, val dailyRate: String)

/** A vehicle: a rental car, construction equipment (isConstruction) or a sale ad (forSale). */
@Serializable
class Car(
    val id: String,
    var ownerId: String,
    var title: String,
    var make: String,
    var model: String,
    var year: Int,
    var city: String,
    var seats: Int = 5,
    var transmission: String = "AUTOMATIC",
    var fuelType: String = "PETROL",
    var category: String = "SEDAN",
    var dailyPrice: String = "0",
    var originalPrice: String? = null,
    var currency: String = "IQD",
    var photos: MutableList<String> = mutableListOf(),
    var instantBook: Boolean = false,
    var isFeatured: Boolean = false,
    var isArmored: Boolean = false,
    var isConstruction: Boolean = false,
    var equipmentType: String? = null,
    var hourlyPrice: String? = null,
    var contactOnly: Boolean = false,
    var contactPhone: String? = null,
    var driverAvailable: Boolean = false,
    var driverDailyPrice: String? = null,
    var mileageKm: Int? = null,
    var address: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var horsepower: Int? = null,
    var topSpeedKph: Int? = null,
    var cylinders: Int? = null,
    var doors: Int? = null,
    var color: String? = null,
    var features: MutableList<String> = mutableListOf(),
    var description: String? = null,
    var depositAmount: String = "0",
    var deliveryFee: String = "0",
    var damageMap: MutableList<Damage> = mutableListOf(),
    var insurancePlans: MutableList<Insurance> = mutableListOf(),
    var rating: Rating = Rating(),
    /** ACTIVE (listed), PENDING_REVIEW, DELETED. */
    var status: String = "ACTIVE",
    var forSale: Boolean = false,
    var salePrice: String? = null,
    var saleNegotiable: Boolean = false,
    var saleStatus: String? = null,
    var soldAt: String? = null,
    var createdAt: String = "",
)

@Serializable
class Booking(
    val id: String,
    val vehicleId: String,
    val renterId: String,
    /** PENDING → CONFIRMED (accept) → ACTIVE (start) → COMPLETED (complete); PENDING → DECLINED; CANCELLED. */
    var status: String,
    var startDate: String,
    var endDate: String,
    var startTime: String = "10:00",
    var endTime: String = "10:00",
    var totalDays: Int = 1,
    var subtotal: Long = 0,
    var serviceFee: Long = 0,
    var deliveryFee: Long = 0,
    var insuranceFee: Long? = null,
    var driverFee: Long = 0,
    var totalAmount: Long = 0,
    var currency: String = "IQD",
    var withDriver: Boolean = false,
    var deliveryRequested: Boolean = false,
    var deliveryAddress: String? = null,
    var deliveryLat: Double? = null,
    var deliveryLng: Double? = null,
    var insurancePlanId: String? = null,
    var signedAt: String? = null,
    var signerName: String? = null,
    var signatureData: String? = null,
    /** null; REQUESTED (cash-out asked); PAID (settled by a receipt). */
    var payoutStatus: String? = null,
    var createdAt: String = "",
)

@Serializable
class Receipt(val id: String, val hostId: String, val number: String, val amount: String, val currency: String = "IQD",
              val method: String, val reference: String? = null, val payoutCount: Int, val createdAt: String)

@Serializable
class Plan(val id: String, val name: Map<String, String>, val priceMonthly: String, val commissionRate: String, val autoFeature: Boolean)

@Serializable
class SalePackage(val id: String, val key: String, val name: Map<String, String>, val desc: Map<String, String> = emptyMap(),
                  val price: String, val currency: String = "IQD", val channels: List<String> = emptyList())

@Serializable class Slide(val id: String, val imageUrl: String, val vehicleId: String? = null, val linkUrl: String? = null, val title: String? = null)
@Serializable class PaymentMethod(val code: String, val label: String, val isCash: Boolean, val enabled: Boolean = true)
@Serializable class LegalText(val title: String, val body: String)
@Serializable class Conversation(val id: String, val a: String, val b: String)
@Serializable class Message(val id: String, val conversationId: String, val senderId: String, val body: String, val createdAt: String, var read: Boolean = false)

@Serializable
class Notification(val id: String, val userId: String, val title: String, val body: String = "", val createdAt: String,
                   var read: Boolean = false, val type: String? = null, val vehicleId: String? = null)

@Serializable class VerifyDocRec(val id: String, val userId: String, val type: String, val status: String, val hasBack: Boolean, val createdAt: String)

@Serializable
class SaleOrder(val id: String, val saleId: String, val userId: String, val listingFee: String, val packagePrice: String,
                val total: String, val currency: String, val status: String)

/** A one-time code (email verification, second factor, phone login, password reset, account deletion). */
class Code(val purpose: String, val key: String, val code: String, val expiresAt: Instant, val createdAt: Instant = Instant.now())

@Serializable
class Seed(
    val config: Config,
    val users: MutableList<User>,
    val cars: MutableList<Car>,
    val bookings: MutableList<Booking> = mutableListOf(),
    val receipts: MutableList<Receipt> = mutableListOf(),
    val plans: List<Plan> = emptyList(),
    val salePackages: List<SalePackage> = emptyList(),
    val slides: List<Slide> = emptyList(),
    val paymentMethods: List<PaymentMethod> = emptyList(),
    /** slug → locale → text */
    val legal: Map<String, Map<String, LegalText>> = emptyMap(),
    /** English labels of the amenity keys (ar/ckb come from i18n's app.amenity.*). */
    val amenities: Map<String, String> = emptyMap(),
    val conversations: MutableList<Conversation> = mutableListOf(),
    val messages: MutableList<Message> = mutableListOf(),
    val notifications: MutableList<Notification> = mutableListOf(),
    val verifyDocs: MutableList<VerifyDocRec> = mutableListOf(),
    val saleOrders: MutableList<SaleOrder> = mutableListOf(),
    /** locale (ar, ckb) → app.* key → text */
    val i18n: Map<String, Map<String, String>> = emptyMap(),
)

/** The whole state; every request runs while holding its lock. */
object Db {
    lateinit var s: Seed
    val tokens = mutableMapOf<String, String>()
    val codes = mutableListOf<Code>()
    /** Uploaded files: "/uploads/…" path → (content type, bytes). */
    val uploads = mutableMapOf<String, Pair<String, ByteArray>>()
    /** Users whose next plan subscription goes through as paid; only tests add to it (StubServer.payNextSubscription). */
    val paid = mutableSetOf<String>()

    val seedText: String by lazy {
        (Db::class.java.getResourceAsStream("/seed.json") ?: error("seed.json is not on the class path")).readBytes().decodeToString()
    }

    fun load() {
        val text = Regex("@day([+-]\\d+)?").replace(seedText) { m ->
            LocalDate.now().plusDays(m.groupValues[1].ifEmpty { "0" }.toLong()).toString()
        }
        s = JSON.decodeFromString(Seed.serializer(), text)
        tokens.clear(); codes.clear(); uploads.clear(); paid.clear()
    }

    fun newId(prefix: String): String = "$prefix-" + UUID.randomUUID().toString().take(8)
}

// ---- users, tokens, auth ------------------------------------------------------------------------

fun userById(id: String?): User? = Db.s.users.firstOrNull { it.id == id }
fun userByEmail(email: String?): User? = email?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }?.let { e -> Db.s.users.firstOrNull { it.email.lowercase() == e } }
fun userByPhone(phone: String?): User? = phone?.let(::normPhone)?.takeIf { it.isNotEmpty() }?.let { p -> Db.s.users.firstOrNull { normPhone(it.phone) == p } }

/** Digits only, without a leading "00" ("+964 750…", "00964750…" and "964750…" are one number). */
fun normPhone(p: String): String = p.filter { it.isDigit() }.removePrefix("00")

fun issueToken(u: User): String = ("t_" + UUID.randomUUID().toString().replace("-", "")).also { Db.tokens[it] = u.id }

/** The token's user, or null. */
fun Req.userOrNull(): User? = token?.let { Db.tokens[it] }?.let(::userById)

/** The token's user; 401 without a valid token. */
fun Req.user(): User = userOrNull() ?: throw ApiError(401, "unauthorized", "Sign in first")

fun User.profileComplete(): Boolean = !name.isNullOrBlank() && dateOfBirth.isNotBlank() && email.isNotBlank()

fun User.authUser() = mapOf(
    "id" to id, "name" to name, "email" to email, "role" to role,
    "verificationStatus" to verificationStatus, "profileComplete" to profileComplete(),
)

fun authResponse(u: User) = mapOf("token" to issueToken(u), "user" to u.authUser())

fun displayName(id: String?): String = userById(id)?.let { it.name?.ifBlank { null } ?: it.email.ifBlank { null } ?: it.phone } ?: "Deleted user"

// ---- one-time codes -----------------------------------------------------------------------------

const val CODE_MINUTES = 10L

/** Issues a code; nothing is mailed or texted here, so it is printed with where it would go ([to]). */
fun issueCode(purpose: String, key: String, to: String = key): String {
    val recent = Db.codes.count { it.purpose == purpose && it.key == key && it.createdAt.isAfter(Instant.now().minus(CODE_MINUTES, ChronoUnit.MINUTES)) }
    if (recent >= 5) throw ApiError(429, "too_many_requests", "Too many codes requested. Please wait a few minutes.")
    val code = (100000..999999).random().toString()
    Db.codes += Code(purpose, key, code, Instant.now().plus(CODE_MINUTES, ChronoUnit.MINUTES))
    println("stand-in: $purpose code $code sent to $to")
    return code
}

/** Consumes a matching code: 400 invalid_code when none matches, 400 code_expired when it has expired. */
fun checkCode(purpose: String, key: String, code: String?) {
    val hit = Db.codes.firstOrNull { it.purpose == purpose && it.key == key && it.code == code?.trim() }
        ?: throw ApiError(400, "invalid_code", "The code is incorrect or expired.")
    Db.codes.remove(hit)
    if (hit.expiresAt.isBefore(Instant.now())) throw ApiError(400, "code_expired", "The code is incorrect or expired.")
    Db.codes.removeAll { it.purpose == purpose && it.key == key }
}

// ---- dates, money, text -------------------------------------------------------------------------

fun nowIso(): String = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC).format(Instant.now())

/** A yyyy-MM-dd date (longer ISO strings are cut to their date), or 400. */
fun parseDate(s: String?, field: String): LocalDate =
    runCatching { LocalDate.parse(s!!.trim().take(10)) }.getOrElse { throw badRequest("$field must be a date yyyy-MM-dd") }

/** The integer part of a money string ("45000.00" → 45000). */
fun money(s: String?): Long = s?.substringBefore('.')?.filter { it.isDigit() || it == '-' }?.toLongOrNull() ?: 0

/** The seed's ar/ckb text of an app.* key, else the English text. */
fun tr(locale: String, key: String, en: String): String = Db.s.i18n[locale]?.get(key)?.ifBlank { null } ?: en

fun Map<String, String>.loc(locale: String): String = this[locale]?.ifBlank { null } ?: this["en"] ?: values.firstOrNull() ?: ""

val CITY_EN = mapOf("ERBIL" to "Erbil", "SULAYMANIYAH" to "Sulaymaniyah", "DUHOK" to "Duhok", "KIRKUK" to "Kirkuk", "BAGHDAD" to "Baghdad", "BASRA" to "Basra")
fun cityLabel(code: String, locale: String) = tr(locale, "app.city.$code", CITY_EN[code] ?: code)

fun notify(userId: String, title: String, body: String, type: String, vehicleId: String? = null) {
    Db.s.notifications += Notification(Db.newId("n"), userId, title, body, nowIso(), false, type, vehicleId)
}

// ---- shared vehicle rules -----------------------------------------------------------------------

/** Booking statuses that hold a car's dates. */
val HOLDING = setOf("PENDING", "CONFIRMED", "ACTIVE")

/** A booking holds the days start..end-1 (a one-day trip has end = start + 1; end = start counts as one day). */
fun overlaps(aStart: LocalDate, aEnd: LocalDate, bStart: LocalDate, bEnd: LocalDate): Boolean {
    val ae = if (aEnd.isAfter(aStart)) aEnd else aStart.plusDays(1)
    val be = if (bEnd.isAfter(bStart)) bEnd else bStart.plusDays(1)
    return aStart.isBefore(be) && bStart.isBefore(ae)
}

/** Whether no holding booking of the car (other than [except]) overlaps start..end. */
fun carFree(carId: String, start: LocalDate, end: LocalDate, except: String? = null): Boolean = Db.s.bookings.none {
    it.vehicleId == carId && it.id != except && it.status in HOLDING &&
        overlaps(start, end, LocalDate.parse(it.startDate), LocalDate.parse(it.endDate))
}

fun carById(id: String?): Car? = Db.s.cars.firstOrNull { it.id == id && it.status != "DELETED" }

/** Listed rental cars (not construction, not for sale). */
fun rentalCars(): List<Car> = Db.s.cars.filter { it.status == "ACTIVE" && !it.forSale && !it.isConstruction }

fun planOf(u: User?): Plan? = u?.planId?.let { id -> Db.s.plans.firstOrNull { it.id == id } }
    ?.takeIf { u.planPeriodEnd == null || !LocalDate.parse(u.planPeriodEnd!!.take(10)).isBefore(LocalDate.now()) }

/** Featured by the seed, or by the owner's plan with autoFeature. */
fun Car.featured(): Boolean = isFeatured || planOf(userById(ownerId))?.autoFeature == true

/** The service-fee rate (a fraction, 0.10 = 10%): the owner's plan commission, else the config's. */
fun Car.commission(): Double = planOf(userById(ownerId))?.commissionRate?.toDoubleOrNull()?.div(100) ?: Db.s.config.commissionRate
