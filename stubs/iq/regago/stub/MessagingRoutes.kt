package iq.regago.stub

// Part of the stand-in for the app's REST backend (see StubServer).
// Notifications, conversations and the concierge: notifications, notifications/read,
// DELETE notifications/{id}, conversations (GET, POST), conversations/{id},
// conversations/{id}/messages, assistant, assistant/handoff.
//
// Notifications are made by the server's own events: a booking request or booking to the host, a
// host's decision to the renter, a new message to its recipient (plus a few seeded ones). A PROMO
// notification carries its car.
//
// The concierge is a plain rule-based stand-in: it reads city, category, make and price words (en, ar,
// ckb) in the message, searches the rental catalogue, answers in the request's locale with up to 5
// cars (sorted by price when the message asks for cheap ones) and keeps the first car in its context.
// A message asking for the owner hands off to the owner of the request's carId, or of the context's
// last car, or of the first car found.

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

fun Notification.item(): Map<String, Any?> {
    val car = if (type == "PROMO") carById(vehicleId) else null
    return mapOf(
        "id" to id, "title" to title, "body" to body, "createdAt" to createdAt, "read" to read, "type" to type, "vehicleId" to vehicleId,
        "car" to car?.let { mapOf("id" to it.id, "title" to it.title, "photoUrl" to it.photos.firstOrNull(), "price" to it.dailyPrice, "currency" to it.currency, "city" to it.city) },
    )
}

fun Conversation.other(me: String) = if (a == me) b else a

/** The pair's conversation, made when there is none. */
fun conversationWith(me: User, otherId: String): Conversation {
    if (otherId == me.id) throw badRequest("You can't message yourself")
    userById(otherId) ?: throw notFound("No such user")
    return Db.s.conversations.firstOrNull { (it.a == me.id && it.b == otherId) || (it.b == me.id && it.a == otherId) }
        ?: Conversation(Db.newId("cv"), me.id, otherId).also { Db.s.conversations += it }
}

private val CITY_WORDS = mapOf(
    "ERBIL" to listOf("erbil", "arbil", "irbil", "hawler", "hewler", "اربيل", "أربيل", "إربيل", "هولير", "هەولێر"),
    "SULAYMANIYAH" to listOf("sulaymaniyah", "sulaimaniyah", "sulaymaniya", "sulaimani", "slemani", "suli", "السليمانية", "سليمانية", "سلێمانی"),
    "DUHOK" to listOf("duhok", "dohuk", "dahuk", "دهوك", "دهۆک", "دهوک"),
    "KIRKUK" to listOf("kirkuk", "كركوك", "کەرکووک", "کەرکوک"),
    "BAGHDAD" to listOf("baghdad", "بغداد", "بەغدا"),
    "BASRA" to listOf("basra", "basrah", "البصرة", "بصرة", "بەسرە"),
)
private val CATEGORY_WORDS = mapOf(
    "SEDAN" to listOf("sedan", "saloon", "سيدان", "سێدان"),
    "SUV" to listOf("suv", "4x4", "jeep", "جيب", "دفع رباعي", "جیپ"),
    "LUXURY" to listOf("luxury", "luxurious", "vip", "فاخرة", "فخمة", "لوکس", "لۆکس"),
    "SPORTS" to listOf("sport", "sports", "رياضية", "وەرزشی"),
    "ELECTRIC" to listOf("electric", "ev", "كهربائية", "کارەبایی"),
)
private val MAKE_WORDS = mapOf(
    "toyota" to listOf("تويوتا", "تۆیۆتا"), "mercedes-benz" to listOf("mercedes", "benz", "مرسيدس", "مەرسیدس"),
    "kia" to listOf("كيا", "کیا"), "hyundai" to listOf("هيونداي", "هیوندای"), "ford" to listOf("فورد", "فۆرد"),
    "tesla" to listOf("تسلا", "تێسلا"), "nissan" to listOf("نيسان", "نیسان"),
)
private val OWNER_WORDS = listOf("owner", "host", "talk to", "contact", "المالك", "مالك", "صاحب", "خاوەن")
private val CHEAP_WORDS = listOf("cheap", "cheapest", "budget", "رخيص", "ارخص", "أرخص", "هەرزان")

private val REPLIES = mapOf(
    "en" to mapOf(
        "foundCity" to "I found {n} car(s) in {city}.", "found" to "I found {n} car(s) for you.",
        "none" to "Sorry, no cars match that. Try another city, type or budget.",
        "help" to "I can find you a car. Tell me a city, a type (SUV, sedan…), a make or a budget, e.g. \"SUV in Erbil under 100000\".",
        "handoff" to "I'll connect you with the owner of the {car}. Tap below to chat.",
        "noCar" to "Which car's owner? Ask me about a car first.",
    ),
    "ar" to mapOf(
        "foundCity" to "وجدت {n} سيارة في {city}.", "found" to "وجدت {n} سيارة لك.",
        "none" to "عذرًا، لا توجد سيارات مطابقة. جرّب مدينة أو نوعًا أو ميزانية أخرى.",
        "help" to "يمكنني إيجاد سيارة لك. أخبرني بالمدينة أو النوع (دفع رباعي، سيدان…) أو الماركة أو الميزانية، مثل \"جيب في أربيل بأقل من 100000\".",
        "handoff" to "سأوصلك بمالك {car}. اضغط أدناه للمحادثة.",
        "noCar" to "مالك أي سيارة؟ اسألني عن سيارة أولاً.",
    ),
    "ckb" to mapOf(
        "foundCity" to "{n} ئۆتۆمبێلم لە {city} دۆزییەوە.", "found" to "{n} ئۆتۆمبێلم بۆت دۆزییەوە.",
        "none" to "ببورە، هیچ ئۆتۆمبێلێک ناگونجێت. شار یان جۆر یان بودجەیەکی تر تاقی بکەرەوە.",
        "help" to "دەتوانم ئۆتۆمبێلێکت بۆ بدۆزمەوە. شار، جۆر (SUV، سێدان…)، مارکە یان بودجە بڵێ، بۆ نموونە \"SUV لە هەولێر بە کەمتر لە 100000\".",
        "handoff" to "پەیوەندیت پێوە دەکەم بە خاوەنی {car}. بۆ گفتوگۆ لە خوارەوە دابگرە.",
        "noCar" to "خاوەنی کام ئۆتۆمبێل؟ سەرەتا دەربارەی ئۆتۆمبێلێک پرسیار بکە.",
    ),
)

/** A Latin word matches as a whole word, any other script as a substring. */
private fun has(text: String, word: String): Boolean =
    if (word.all { it.code < 128 }) Regex("(?<![\\p{L}\\d])${Regex.escape(word)}(?![\\p{L}\\d])").containsMatchIn(text) else word in text

/** A budget in the message: the first number of 5000 or more ("80k", "80 ألف" and "80 هەزار" count as 80000). */
private fun budget(text: String): Long? {
    val ascii = text.map { c -> when (c) { in '٠'..'٩' -> '0' + (c - '٠'); in '۰'..'۹' -> '0' + (c - '۰'); else -> c } }.joinToString("")
    return Regex("(\\d[\\d,]*)\\s*(k|ألف|الف|هەزار)?", RegexOption.IGNORE_CASE).findAll(ascii).mapNotNull { m ->
        val n = m.groupValues[1].replace(",", "").toLongOrNull() ?: return@mapNotNull null
        if (m.groupValues[2].isNotEmpty()) n * 1000 else n
    }.firstOrNull { it >= 5000 }
}

fun Router.messagingRoutes() {
    get("notifications") { req ->
        val u = req.user()
        val ns = Db.s.notifications.filter { it.userId == u.id }.asReversed().sortedByDescending { it.createdAt }
        mapOf("data" to ns.map { it.item() }, "count" to ns.size, "unread" to ns.count { !it.read })
    }

    // {id} marks one read, {} marks all.
    post("notifications/read") { req ->
        val u = req.user()
        val id = req.str("id")
        if (id == null) Db.s.notifications.filter { it.userId == u.id }.forEach { it.read = true }
        else (Db.s.notifications.firstOrNull { it.id == id && it.userId == u.id } ?: throw notFound("No such notification")).read = true
        mapOf("ok" to true)
    }

    delete("notifications/{id}") { req ->
        val u = req.user()
        if (!Db.s.notifications.removeIf { it.id == req.param("id") && it.userId == u.id }) throw notFound("No such notification")
        mapOf("ok" to true)
    }

    get("conversations") { req ->
        val u = req.user()
        val items = Db.s.conversations.filter { it.a == u.id || it.b == u.id }.map { c ->
            val msgs = Db.s.messages.filter { it.conversationId == c.id }
            val last = msgs.lastOrNull()
            mapOf(
                "id" to c.id, "otherId" to c.other(u.id), "otherName" to displayName(c.other(u.id)), "lastBody" to last?.body,
                "lastSenderId" to last?.senderId, "lastAt" to last?.createdAt, "unread" to msgs.count { it.senderId != u.id && !it.read },
            )
        }.sortedByDescending { it["lastAt"] as String? ?: "" }
        mapOf("data" to items, "count" to items.size)
    }

    // Members only (404 otherwise); reading marks the other's messages read.
    get("conversations/{id}") { req ->
        val u = req.user()
        val c = Db.s.conversations.firstOrNull { it.id == req.param("id") && (it.a == u.id || it.b == u.id) } ?: throw notFound("No such conversation")
        val msgs = Db.s.messages.filter { it.conversationId == c.id }
        msgs.filter { it.senderId != u.id }.forEach { it.read = true }
        mapOf(
            "me" to u.id,
            "other" to mapOf("id" to c.other(u.id), "name" to displayName(c.other(u.id))),
            "messages" to msgs.map { mapOf("id" to it.id, "body" to it.body, "senderId" to it.senderId, "createdAt" to it.createdAt) },
        )
    }

    post("conversations") { req ->
        val u = req.user()
        mapOf("conversationId" to conversationWith(u, req.strReq("otherUserId")).id)
    }

    post("conversations/{id}/messages") { req ->
        val u = req.user()
        val c = Db.s.conversations.firstOrNull { it.id == req.param("id") && (it.a == u.id || it.b == u.id) } ?: throw notFound("No such conversation")
        val body = req.strReq("body").trim()
        if (body.isEmpty()) throw badRequest("The message is empty")
        val m = Message(Db.newId("m"), c.id, u.id, body, nowIso())
        Db.s.messages += m
        notify(c.other(u.id), "New message from ${displayName(u.id)}", body.take(80), "MESSAGE")
        mapOf("ok" to true, "id" to m.id, "createdAt" to m.createdAt)
    }

    post("assistant") { req ->
        val text = req.strReq("message").lowercase().trim()
        if (text.isEmpty()) throw badRequest("The message is empty")
        val loc = when (req.str("locale")?.lowercase()) { "ar" -> "ar"; "ckb", "ku" -> "ckb"; else -> "en" }
        val say = REPLIES.getValue(loc)
        val ctx = req.obj("context")
        val ctxCar = req.str("carId") ?: (ctx?.get("lastCarId") as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

        val city = CITY_WORDS.entries.firstOrNull { e -> e.value.any { has(text, it) } }?.key
        val category = CATEGORY_WORDS.entries.firstOrNull { e -> e.value.any { has(text, it) } }?.key
        val makes = rentalCars().map { it.make.lowercase() }.distinct()
        val make = makes.firstOrNull { m -> has(text, m) || has(text, m.substringBefore('-')) || MAKE_WORDS[m].orEmpty().any { has(text, it) } }
        val max = budget(text)
        val cheap = CHEAP_WORDS.any { has(text, it) }
        val wantsOwner = OWNER_WORDS.any { has(text, it) }

        var cars = rentalCars()
        city?.let { c -> cars = cars.filter { it.city == c } }
        category?.let { c -> cars = cars.filter { it.category == c } }
        make?.let { m -> cars = cars.filter { it.make.lowercase() == m } }
        max?.let { m -> cars = cars.filter { money(it.dailyPrice) <= m } }
        if (cheap) cars = cars.sortedBy { money(it.dailyPrice) }
        val searched = city != null || category != null || make != null || max != null || cheap
        val found = if (searched) cars.take(5) else emptyList()

        fun carJson(c: Car) = mapOf("id" to c.id, "title" to c.title, "city" to cityLabel(c.city, loc), "price" to c.dailyPrice, "photoUrl" to c.photos.firstOrNull(), "ownerId" to c.ownerId)
        fun context(c: Car?) = c?.let { mapOf("lastCarId" to it.id, "lastOwnerId" to it.ownerId) } ?: ctx

        if (wantsOwner) {
            val car = carById(ctxCar) ?: found.firstOrNull()
            return@post if (car == null) mapOf("text" to say.getValue("noCar"), "intent" to "handoff", "cars" to emptyList<Any>(), "handoff" to null, "context" to ctx)
            else mapOf(
                "text" to say.getValue("handoff").replace("{car}", car.title), "intent" to "handoff",
                "cars" to listOf(carJson(car)), "handoff" to mapOf("ownerId" to car.ownerId, "carId" to car.id, "title" to car.title),
                "context" to context(car),
            )
        }
        val text2 = when {
            !searched -> say.getValue("help")
            found.isEmpty() -> say.getValue("none")
            city != null -> say.getValue("foundCity").replace("{n}", found.size.toString()).replace("{city}", cityLabel(city, loc))
            else -> say.getValue("found").replace("{n}", found.size.toString())
        }
        mapOf(
            "text" to text2, "intent" to if (!searched) "help" else if (found.isEmpty()) "no_results" else "search",
            "cars" to found.map { carJson(it) }, "handoff" to null, "context" to context(found.firstOrNull()),
        )
    }

    post("assistant/handoff") { req ->
        val u = req.user()
        mapOf("conversationId" to conversationWith(u, req.strReq("ownerId")).id)
    }
}
