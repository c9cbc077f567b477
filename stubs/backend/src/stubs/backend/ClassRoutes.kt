// Stand-in for the class schedule service: classes by site, location and date, one class with its staff and the asking client's booking, and class bookings.
package stubs.backend

import com.google.gson.JsonObject
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

fun classRoutes(backend: StubBackend) {
    val gyms = backend.table("gyms").associateBy { it.get("id").asLong }
    val classes = backend.table("classes")
    // The live rows, so bookings made through the routes show in backend.table("classBookings").
    val bookingRows = backend.data.getAsJsonArray("classBookings")
    fun bookings(): List<JsonObject> = bookingRows.map { it.asJsonObject }
    var nextVisitId = 70100L

    fun gymOf(c: JsonObject) = gymOfClass(backend, c)

    fun startOf(c: JsonObject): ZonedDateTime = classStartOf(backend, c)

    // Check-in opens this many minutes before the start.
    val checkInOpensMinutes = backend.data.get("classCheckInOpensMinutes").asLong

    fun cancellabilityOf(c: JsonObject): String = classCancellabilityOf(backend, c)

    fun syncVisit(booking: JsonObject, c: JsonObject) = syncClassVisit(backend, booking, c)

    // A guest's booking is made by a client but is not that client's own booking.
    // Spot reservations (the pick-a-spot service): one row per client and class, CONFIRMED or CANCELLED.
    fun spotRows(): List<JsonObject> = backend.data.getAsJsonArray("spotReservations").map { it.asJsonObject }

    fun bookingOf(classId: Long, userId: String?) = classBookingOf(backend, classId, userId)

    fun statusOf(c: JsonObject, userId: String?): Map<String, Any?> {
        val booking = bookingOf(c.get("id").asLong, userId)
        booking?.let { syncVisit(it, c) }
        return when {
            booking?.get("status")?.asString == "Booked" -> mapOf(
                "type" to "Booked", "statusId" to 1, "visitId" to booking.get("visitId").asLong,
                "checkedIn" to (booking.get("checkedIn")?.asBoolean ?: false),
            )
            booking?.get("status")?.asString == "Waitlisted" -> mapOf(
                "type" to "Waitlisted", "statusId" to 2, "waitlistId" to booking.get("waitlistId").asLong,
                "waitlistPosition" to booking.get("waitlistPosition").asInt,
            )
            startOf(c).isBefore(ZonedDateTime.now()) -> mapOf("type" to "Expired", "statusId" to 5)
            c.get("bookedCount").asInt >= c.get("capacity").asInt -> mapOf("type" to "Full", "statusId" to 4)
            else -> mapOf("type" to "Bookable", "statusId" to 3)
        }
    }

    fun dtoOf(c: JsonObject, userId: String?): Map<String, Any?> {
        val gym = gymOf(c)
        val start = startOf(c)
        val format = DateTimeFormatter.ISO_OFFSET_DATE_TIME
        return mapOf(
            "id" to c.get("id").asLong, "programId" to c.get("programId").asLong,
            "classTypeId" to c.get("classTypeId").asLong, "classDescriptionId" to c.get("classDescriptionId").asLong,
            "name" to c.get("name").asString, "description" to c.get("description").asString,
            "capacity" to c.get("capacity").asInt, "bookedCount" to c.get("bookedCount").asInt,
            "location" to mapOf(
                "id" to gym.get("id").asLong, "siteId" to gym.get("siteId").asInt, "locationId" to gym.get("locationId").asInt,
                "name" to gym.get("name").asString, "phone" to gym.get("phone").asString, "timeZone" to gym.get("timeZone").asString,
            ),
            "startDateTime" to start.format(format),
            "endDateTime" to start.plus(Duration.ofMinutes(c.get("durationMinutes").asLong)).format(format),
            "staff" to c.get("staff"), "assistants" to c.get("assistants"), "resource" to c.get("resource"),
            "bookingStatus" to statusOf(c, userId), "prerequisiteNotes" to c.get("prerequisiteNotes").asString,
            "livestreamLink" to c.get("livestreamLink")?.asString,
        )
    }

    fun classById(id: Long) = classes.firstOrNull { it.get("id").asLong == id }
        ?: throw StubBackend.HttpError(404, "No class $id")

    // Each seeded booking is one of the client's visits from the start, as one booked through the routes is.
    bookings().filter { !it.has("guestFirstName") && visitOfBooking(backend, it) == null }
        .forEach { syncVisit(it, classById(it.get("classId").asLong)) }

    backend.route("GET", "/sites/{siteId}/classes") { call ->
        val siteId = call.path.getValue("siteId").toLong()
        val locationId = call.query["locationId"]?.toLong()
        // Repeated programIds parameters (as Retrofit sends a list) and comma-joined ones both count.
        val programIds = call.exchange.requestURI.rawQuery.orEmpty().split('&')
            .filter { it.startsWith("programIds=") }
            .flatMap { it.substringAfter('=').split("%2C", ",") }.filter { it.isNotBlank() }.map { it.trim().toLong() }
        val from = LocalDate.parse(call.query.getValue("startDate").take(10))
        val to = LocalDate.parse(call.query.getValue("endDate").take(10))
        val limit = call.query["limit"]?.toInt() ?: Int.MAX_VALUE
        classes.filter { c ->
            val gym = gymOf(c)
            val day = startOf(c).toLocalDate()
            gym.get("siteId").asLong == siteId &&
                (locationId == null || gym.get("locationId").asLong == locationId) &&
                (programIds.isNullOrEmpty() || c.get("programId").asLong in programIds) &&
                !day.isBefore(from) && !day.isAfter(to)
        }.sortedBy { startOf(it) }.take(limit).map { dtoOf(it, call.query["userId"]) }
    }

    backend.route("GET", "/classes/{classId}") { call ->
        dtoOf(classById(call.path.getValue("classId").toLong()), call.query["userId"])
    }

    // Payment is due for a priced class unless the client already holds a booking in it.
    backend.route("GET", "/classes/{classId}/payment-status") { call ->
        val c = classById(call.path.getValue("classId").toLong())
        val booked = bookingOf(c.get("id").asLong, call.query["userId"]) != null
        mapOf("classId" to c.get("id").asLong, "paymentRequired" to (!booked && c.get("price").asDouble > 0), "passName" to null)
    }

    fun bookUser(userId: String, body: JsonObject, waitlist: Boolean): JsonObject {
        val c = classById(body.get("classId").asLong)
        val guest = body.get("guestFirstName")?.takeUnless { it.isJsonNull }?.asString
        if (guest == null && bookingOf(c.get("id").asLong, userId) != null) throw StubBackend.HttpError(409, "Already booked")
        val full = c.get("bookedCount").asInt >= c.get("capacity").asInt
        if (full != waitlist) throw StubBackend.HttpError(409, if (full) "Class is full" else "Class has spots")
        val booking = JsonObject().apply {
            addProperty("classId", c.get("id").asLong); addProperty("identityUserId", userId)
            guest?.let { addProperty("guestFirstName", it); addProperty("guestLastName", body.get("guestLastName")?.asString) }
            if (waitlist) {
                addProperty("status", "Waitlisted"); addProperty("waitlistId", ++nextVisitId)
                addProperty("waitlistPosition", bookings().count { it.get("classId") == c.get("id") && it.get("status").asString == "Waitlisted" } + 1)
            } else {
                addProperty("status", "Booked"); addProperty("visitId", ++nextVisitId); addProperty("checkedIn", false)
                c.addProperty("bookedCount", c.get("bookedCount").asInt + 1)
            }
        }
        bookingRows.add(booking)
        if (guest == null) syncVisit(booking, c)
        return booking
    }

    fun book(call: StubBackend.Call, waitlist: Boolean): Map<String, Any?> {
        call.bearerUserId(backend)
        bookUser(call.path.getValue("userId"), call.body!!.asJsonObject, waitlist)
        return mapOf("classId" to call.body.asJsonObject.get("classId").asLong)
    }

    backend.route("POST", "/sites/{siteId}/users/{userId}/classes") { call -> book(call, waitlist = false) }
    backend.route("POST", "/sites/{siteId}/users/{userId}/waitlist") { call -> book(call, waitlist = true) }

    fun cancel(call: StubBackend.Call, idField: String): Map<String, Any?> {
        call.bearerUserId(backend)
        val userId = call.path.getValue("userId")
        val id = call.path.getValue("visitId").toLong()
        val booking = bookings().firstOrNull { it.get("identityUserId").asString == userId && it.get(idField)?.asLong == id }
            ?: throw StubBackend.HttpError(404, "No booking $id")
        val c = classById(booking.get("classId").asLong)
        val cancellability = cancellabilityOf(c)
        if (idField == "visitId" && cancellability == "NotCancellable") throw StubBackend.HttpError(409, "The class has started")
        cancelClassBooking(backend, booking)
        return mapOf("cancelled" to id, "lateCancel" to (idField == "visitId" && cancellability == "LateCancellable"))
    }

    backend.route("DELETE", "/sites/{siteId}/users/{userId}/visits/{visitId}") { call -> cancel(call, "visitId") }
    backend.route("DELETE", "/sites/{siteId}/users/{userId}/waitlist/{visitId}") { call -> cancel(call, "waitlistId") }

    backend.route("POST", "/sites/{siteId}/users/{userId}/visits/{visitId}/check-in") { call ->
        call.bearerUserId(backend)
        val id = call.path.getValue("visitId").toLong()
        val booking = bookings().firstOrNull { it.get("identityUserId").asString == call.path.getValue("userId") && it.get("visitId")?.asLong == id }
            ?: throw StubBackend.HttpError(404, "No visit $id")
        val c = classById(booking.get("classId").asLong)
        val now = ZonedDateTime.now()
        if (now.isBefore(startOf(c).minusMinutes(checkInOpensMinutes))) throw StubBackend.HttpError(409, "Check-in is not open yet")
        if (now.isAfter(startOf(c).plusMinutes(c.get("durationMinutes").asLong))) throw StubBackend.HttpError(409, "The class has ended")
        booking.addProperty("checkedIn", true)
        syncVisit(booking, c)
        mapOf("checkedIn" to id)
    }

    // The class booking settings of a business's studio, by the studio's standard id; the studios' ids are
    // registered with the standard-id look-up.
    // Every class can be carted: its standard id and cart line come from the schedule, its prices join the cart's.
    classes.forEach { c ->
        backend.data.getAsJsonArray("cartStandardIds").add(JsonObject().apply {
            addProperty("businessId", gymOf(c).get("siteId").asString); addProperty("sourceKey", "ClassInstance")
            addProperty("sourceId", c.get("id").asString); addProperty("standardId", "cinst-" + c.get("id").asString)
        })
        backend.data.getAsJsonArray("cartClassInstances").add(JsonObject().apply {
            addProperty("id", "cinst-" + c.get("id").asString); addProperty("name", c.get("name").asString); add("price", c.get("price"))
        })
    }
    backend.table("classPricingOptions").forEach { backend.data.getAsJsonArray("cartPricingOptions").add(it.deepCopy()) }
    val studios = backend.table("classStudios")
    studios.forEach { studio ->
        backend.data.getAsJsonArray("cartStandardIds").add(JsonObject().apply {
            addProperty("businessId", studio.get("businessId").asString); addProperty("sourceKey", "Studio")
            addProperty("sourceId", studio.get("businessId").asString); addProperty("standardId", studio.get("standardId").asString)
        })
    }
    backend.route("GET", "/consplat/businesses/{businessId}/class-locations") { call ->
        val studio = studios.firstOrNull { it.get("standardId").asString == call.path["businessId"] }
            ?: throw StubBackend.HttpError(404, "No studio ${call.path["businessId"]}")
        mapOf("data" to gyms.values.filter { it.get("siteId").asString == studio.get("businessId").asString }.map {
            mapOf("id" to it.get("id").asString, "bookingSettings" to mapOf("guestBookingEnabled" to studio.get("guestBookingEnabled").asBoolean))
        })
    }
    // Pick-a-spot: a class with "spots" has a layout of spots 1..n; a spot is taken while a CONFIRMED row holds it.
    fun layoutOf(classId: Long): JsonObject {
        val c = classById(classId)
        val spots = c.get("spots")?.asInt ?: throw StubBackend.HttpError(404, "Class $classId has no spot layout")
        val taken = spotRows().filter { it.get("classInstanceId").asString == classId.toString() && it.get("status").asString == "CONFIRMED" }
            .map { it.get("spotId").asString }
        return JsonObject().apply {
            addProperty("classInstanceId", classId.toString()); addProperty("spotCount", spots)
            add("freeSpots", com.google.gson.Gson().toJsonTree((1..spots).map { it.toString() }.filter { it !in taken }))
        }
    }

    backend.route("GET", "/pickaspot/classes/{classId}") { call -> layoutOf(call.path.getValue("classId").toLong()) }

    // Reserving a spot books the client into the class (unless booked already) and holds the spot for that visit.
    backend.route("POST", "/pickaspot/classes/{classId}/reservations") { call ->
        val classId = call.path.getValue("classId").toLong()
        val body = call.body!!.asJsonObject
        val clientId = body.get("clientId").asString
        val spotId = body.get("spotId").asString
        if (spotId !in layoutOf(classId).getAsJsonArray("freeSpots").map { it.asString }) throw StubBackend.HttpError(409, "Spot $spotId is taken")
        val userId = backend.table("clientProfiles").firstOrNull { "client-" + it.get("clientId").asString == clientId }
            ?.get("identityUserId")?.asString ?: throw StubBackend.HttpError(404, "No client $clientId")
        val booking = bookingOf(classId, userId)
            ?: bookUser(userId, JsonObject().apply { addProperty("classId", classId) }, waitlist = false)
        spotRows().filter { it.get("clientId").asString == clientId && it.get("classInstanceId").asString == classId.toString() }
            .forEach { it.addProperty("status", "CANCELLED") }
        val row = JsonObject().apply {
            addProperty("reservationId", "r-$classId-$spotId"); addProperty("clientId", clientId)
            addProperty("classInstanceId", classId.toString()); addProperty("spotId", spotId); addProperty("status", "CONFIRMED")
            addProperty("visitId", booking.get("visitId").asLong)
        }
        backend.data.getAsJsonArray("spotReservations").add(row)
        row
    }

    backend.route("DELETE", "/pickaspot/reservations/{reservationId}") { call ->
        val row = spotRows().firstOrNull { it.get("reservationId")?.asString == call.path["reservationId"] && it.get("status").asString == "CONFIRMED" }
            ?: throw StubBackend.HttpError(404, "No reservation ${call.path["reservationId"]}")
        row.addProperty("status", "CANCELLED")
        row
    }

    backend.route("GET", "/pickaspot/visits/{visitId}/reservation") { call ->
        spotRows().firstOrNull { it.get("visitId")?.asString == call.path["visitId"] && it.get("status").asString == "CONFIRMED" }
            ?: throw StubBackend.HttpError(404, "No reservation for visit ${call.path["visitId"]}")
    }
}

/** The gym class [c] is at. */
private fun gymOfClass(backend: StubBackend, c: JsonObject) = backend.table("gyms").first { it.get("id").asLong == c.get("gymId").asLong }

/** Class [c]'s start; one seeded with "startInMinutes" (a seeded visit's class) starts when its visit does, from the backend's start. */
fun classStartOf(backend: StubBackend, c: JsonObject): ZonedDateTime = gymOfClass(backend, c).let { gym ->
    if (c.has("startInMinutes")) backend.visitStart(c).atZone(ZoneId.of(gym.get("timeZone").asString)) else classStart(gym, c)
}

/** Whether class [c] can be cancelled now: not once it has begun; inside "classLateCancelMinutes" before the start it is a late cancel. */
fun classCancellabilityOf(backend: StubBackend, c: JsonObject): String {
    val minutesToStart = Duration.between(ZonedDateTime.now(), classStartOf(backend, c)).toMinutes()
    return when {
        minutesToStart < 0 -> "NotCancellable"
        minutesToStart < backend.data.get("classLateCancelMinutes").asLong -> "LateCancellable"
        else -> "Cancellable"
    }
}

/** [booking]'s visit: the booked visit, or the one that holds its waitlist place. */
private fun visitOfBooking(backend: StubBackend, booking: JsonObject) = backend.table("visits").firstOrNull { visit ->
    if (booking.has("visitId")) visit.get("siteVisitId").asLong == booking.get("visitId").asLong
    else visit.get("waitlist")?.takeIf { it.isJsonObject }?.asJsonObject?.get("id")?.asLong == booking.get("waitlistId").asLong
}

/**
 * A class booking or waitlist place is also one of the client's visits (the visits service lists it and tells its
 * cancellability; where the location turns cancellation off a booking can't be cancelled online, but a waitlist place
 * can still be left); a waitlist place's visit carries its waitlist id and place.
 */
fun syncClassVisit(backend: StubBackend, booking: JsonObject, c: JsonObject) {
    val gym = gymOfClass(backend, c)
    val waitlistId = booking.get("waitlistId")?.asLong
    val visit = visitOfBooking(backend, booking) ?: JsonObject().also {
        it.addProperty("siteVisitId", booking.get("visitId")?.asLong ?: waitlistId)
        backend.data.getAsJsonArray("visits").add(it)
    }
    visit.addProperty("identityUserId", booking.get("identityUserId").asString)
    visit.addProperty("siteId", gym.get("siteId").asLong)
    visit.addProperty("locationId", gym.get("locationId").asInt)
    visit.addProperty("programTypeValue", "Class")
    visit.addProperty("name", c.get("name").asString)
    visit.addProperty("description", c.get("description").asString)
    visit.addProperty("startInMinutes", Duration.between(backend.startedAt, classStartOf(backend, c).toInstant()).toMinutes())
    visit.addProperty("durationMinutes", c.get("durationMinutes").asLong)
    visit.add("staff", c.get("staff"))
    val cancellationOff = gym.getAsJsonObject("settings")?.get("enableCancellation")?.asBoolean == false
    // Leaving a waitlist place is no cancel: it can be left until the class begins, with no late cancel.
    val cancellability = classCancellabilityOf(backend, c)
    visit.addProperty("cancellabilityStatus", when {
        waitlistId != null -> if (cancellability == "NotCancellable") cancellability else "Cancellable"
        cancellationOff -> "NotCancellable"
        else -> cancellability
    })
    visit.addProperty("finalized", booking.get("checkedIn")?.asBoolean ?: false)
    visit.addProperty("cancelled", false)
    visit.addProperty("classId", c.get("classDescriptionId").asLong)
    visit.addProperty("classInstanceId", c.get("id").asLong)
    if (waitlistId == null) visit.remove("waitlist")
    else visit.add("waitlist", JsonObject().apply { addProperty("id", waitlistId); addProperty("position", booking.get("waitlistPosition").asInt) })
}

// The cart's class lines: each class of the schedule can be carted, paid with a pass of the client's for its
// program (earliest bought first) or with one of the program's pricing options.
/** Class [c] at [gym]: classes repeat their seed day relative to the day the backend runs, in the gym's time zone. */
fun classStart(gym: JsonObject, c: JsonObject): ZonedDateTime {
    val zone = ZoneId.of(gym.get("timeZone").asString)
    return LocalDate.now(zone).plusDays(c.get("dayOffset").asLong)
        .atTime(LocalTime.parse(c.get("startTime").asString)).atZone(zone)
}

private fun classOf(backend: StubBackend, line: Map<String, Any?>) =
    backend.table("classes").firstOrNull { "cinst-" + it.get("id").asString == line["serviceId"] }

private fun programsOf(option: JsonObject) = option.getAsJsonArray("programIds").map { it.asLong }

private fun classLines(backend: StubBackend, items: List<Map<String, Any?>>) =
    items.filter { it["itemType"] == "ClassInstance" }.mapNotNull { line -> classOf(backend, line)?.let { line to it } }

private fun passesFor(backend: StubBackend, line: Map<String, Any?>, c: JsonObject) = backend.table("classPasses").filter {
    it.get("identityUserId").asString == line["identityUserId"] && c.get("programId").asLong in programsOf(it) && it.get("creditsRemaining").asInt > 0
}.sortedBy { it.get("dateTime").asString }

private fun optionsFor(backend: StubBackend, c: JsonObject) =
    backend.table("classPricingOptions").filter { c.get("programId").asLong in programsOf(it) }.map { it.get("id").asString }

fun classPricingOptionIds(backend: StubBackend, items: List<Map<String, Any?>>) =
    classLines(backend, items).flatMap { (_, c) -> optionsFor(backend, c) }.toSet()

/** What the cart tells about its class lines: the options and passes that can pay for each. */
fun classReferences(backend: StubBackend, items: List<Map<String, Any?>>): Map<String, Any?> {
    val lines = classLines(backend, items)
    if (lines.isEmpty()) return emptyMap()
    return mapOf(
        "servicePricingOptions" to lines.map { (line, c) -> mapOf("cartItemId" to line["cartItemId"], "pricingOptions" to optionsFor(backend, c)) },
        "servicePasses" to lines.map { (line, c) -> mapOf("cartItemId" to line["cartItemId"], "passIds" to passesFor(backend, line, c).map { it.get("id").asString }) },
        "passDetails" to lines.flatMap { (line, c) -> passesFor(backend, line, c) }.distinctBy { it.get("id").asString },
    )
}

/** The class pass whose pricing-option key is [key], if any. */
private fun classPassByKey(backend: StubBackend, key: Any?) = backend.table("classPasses").firstOrNull { it.get("pricingOptionKey").asString == key }

/** A pass of the caller's added by its key is an option line that costs nothing. */
fun classPassOption(call: StubBackend.Call, backend: StubBackend, key: String?) = classPassByKey(backend, key)?.takeIf { it.get("identityUserId").asString == call.bearerUserId(backend) }
    ?.let { JsonObject().apply { addProperty("id", key); addProperty("price", 0.0) } }

/** A checked-out cart books its class lines for the client; a line paid with a pass uses one of its credits. */
fun recordCartClasses(backend: StubBackend, items: List<Map<String, Any?>>, bookedWith: Map<String, String>) =
    classLines(backend, items).forEach { (line, c) ->
        val payLine = items.firstOrNull { it["cartItemId"] == bookedWith[line["cartItemId"]] }
        classPassByKey(backend, payLine?.get("pricingOptionId"))?.let { it.addProperty("creditsRemaining", it.get("creditsRemaining").asInt - 1) }
        addClassBooking(backend, c, line["identityUserId"] as String?, payLine?.get("pricingOptionId") as String?)
    }

/** The client [userId]'s own booking or waitlist place in class [classId] (a guest they brought is not theirs), if any. */
fun classBookingOf(backend: StubBackend, classId: Long, userId: String?) = backend.table("classBookings").firstOrNull {
    it.get("classId").asLong == classId && it.get("identityUserId").asString == userId && !it.has("guestFirstName")
}

/**
 * Takes [booking] off its class and cancels its visit; a booked place gives its spot back, and, cancelled early, the
 * credit of the pass that paid for it.
 */
fun cancelClassBooking(backend: StubBackend, booking: JsonObject) {
    backend.data.getAsJsonArray("classBookings").remove(booking)
    visitOfBooking(backend, booking)?.addProperty("cancelled", true)
    if (booking.get("status").asString != "Booked") return
    val c = backend.table("classes").first { it.get("id") == booking.get("classId") }
    if (classCancellabilityOf(backend, c) == "Cancellable") classPassByKey(backend, booking.get("paidWith")?.takeUnless { it.isJsonNull }?.asString)?.let { it.addProperty("creditsRemaining", it.get("creditsRemaining").asInt + 1) }
    c.addProperty("bookedCount", c.get("bookedCount").asInt - 1)
    val id = booking.get("visitId").asLong
    // A cancelled visit gives its spot back.
    backend.table("spotReservations").filter { it.get("visitId")?.asLong == id }.forEach { it.addProperty("status", "CANCELLED") }
}

/**
 * Books [userId] into class [c] (paid with the option [paidWith], if any): a booking of the client's with a visit id no
 * visit or booking has had, its visit, and one spot fewer.
 */
fun addClassBooking(backend: StubBackend, c: JsonObject, userId: String?, paidWith: String?) {
    val visitId = maxOf(70500L, (backend.table("classBookings").mapNotNull { it.get("visitId")?.asLong } + backend.table("visits").map { it.get("siteVisitId").asLong }).max()) + 1
    val booking = JsonObject().apply {
        addProperty("classId", c.get("id").asLong); addProperty("identityUserId", userId)
        addProperty("status", "Booked"); addProperty("visitId", visitId); addProperty("checkedIn", false)
        addProperty("paidWith", paidWith)
    }
    backend.data.getAsJsonArray("classBookings").add(booking)
    c.addProperty("bookedCount", c.get("bookedCount").asInt + 1)
    syncClassVisit(backend, booking, c)
}
