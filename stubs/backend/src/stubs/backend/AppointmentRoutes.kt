// Stand-in for the appointment services: the bookable services, their pricing options, staff, the bookable time ranges,
// booking an appointment (a credit of the client's pays for it, else payment is asked for), its visit details and cancelling.
package stubs.backend

import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

fun appointmentRoutes(backend: StubBackend) {
    // The appointment rows join the cart's standard ids and services, so a cart can hold an appointment.
    backend.data.getAsJsonArray("cartStandardIds").addAll(backend.data.getAsJsonArray("appointmentStandardIds"))
    backend.data.getAsJsonArray("cartServices").addAll(backend.data.getAsJsonArray("appointmentCartServices"))
    // So are the add-ons, which the cart sells as services of their own.
    backend.table("appointmentAddOns").forEach { addOn ->
        backend.data.getAsJsonArray("cartServices").add(JsonObject().apply {
            addProperty("id", addOn.get("id").asString); add("name", addOn.get("name")); add("price", addOn.get("price"))
        })
    }
    // The services' pricing options can be sold by the cart; the locations take their appointment settings.
    backend.table("appointmentPricingOptions").forEach { option ->
        backend.data.getAsJsonArray("cartPricingOptions").add(option.deepCopy().apply { addProperty("pricingOptionType", "PricingOption") })
    }
    backend.table("appointmentLocationSettings").forEach { settings ->
        val location = backend.table("cartLocations").first { it.get("id").asString == settings.get("locationId").asString }
        settings.entrySet().filter { it.key != "locationId" && it.key != "timeZone" }.forEach { location.add(it.key, it.value) }
        location.getAsJsonObject("localeDetails").add("timeZone", settings.get("timeZone"))
    }

    fun zoneOf(siteId: Int, locationId: Int): ZoneId = backend.table("gyms")
        .firstOrNull { it.get("siteId").asInt == siteId && it.get("locationId").asInt == locationId }
        ?.let { ZoneId.of(it.get("timeZone").asString) } ?: throw StubBackend.HttpError(404, "LocationNotFound")

    fun staffFor(siteId: Int, locationId: Int, typeId: Int) = backend.table("appointmentStaff").filter { staff ->
        staff.get("siteId").asInt == siteId && staff.getAsJsonArray("locationIds").any { it.asInt == locationId } &&
            staff.getAsJsonArray("appointmentTypeIds").any { it.asInt == typeId }
    }

    fun staffJson(staff: JsonObject) = mapOf(
        "id" to staff.get("id").asLong, "firstName" to staff.get("firstName").asString,
        "lastName" to staff.get("lastName").asString, "siteId" to staff.get("siteId").asLong,
    )

    backend.route("GET", "/connect/v4/sites/{siteId}/appointment-services") { call ->
        backend.table("appointmentServices").filter { it.get("siteId").asInt == call.pathInt("siteId") }
    }

    backend.route("GET", "/sites/{siteId}/locations/{locationId}/appointment-types/{typeId}/staff") { call ->
        staffFor(call.pathInt("siteId"), call.pathInt("locationId"), call.pathInt("typeId")).map(::staffJson)
    }

    backend.route("GET", "/sites/{siteId}/staff") { call ->
        backend.table("appointmentStaff").filter { it.get("siteId").asInt == call.pathInt("siteId") }.map(::staffJson)
    }

    // Free ranges: each staff member's hours on each day in the location's zone, less the bookings, sent in UTC.
    backend.route("GET", "/rest/sites/{siteId}/locations/{locationId}/appointment-types/{typeId}/bookable-times") { call ->
        val zone = zoneOf(call.pathInt("siteId"), call.pathInt("locationId"))
        val from = LocalDateTime.parse(call.query["startDateTime"] ?: throw StubBackend.HttpError(400, "MissingStart"))
        val to = LocalDateTime.parse(call.query["endDateTime"] ?: throw StubBackend.HttpError(400, "MissingEnd"))
        val wanted = call.query["staffIds"]?.split(',')?.filter { it.isNotBlank() }?.map { it.toLong() }.orEmpty()
        val today = LocalDate.now(zone)
        val duration = backend.table("appointmentServices").firstOrNull { it.get("id").asInt == call.pathInt("typeId") }
            ?.get("defaultTimeLength")?.asInt ?: throw StubBackend.HttpError(404, "AppointmentTypeNotFound")
        val ranges = mutableListOf<Map<String, Any>>()
        staffFor(call.pathInt("siteId"), call.pathInt("locationId"), call.pathInt("typeId"))
            .filter { wanted.isEmpty() || it.get("id").asLong in wanted }
            .forEach { staff ->
                var day = from.toLocalDate()
                while (!day.isAfter(to.toLocalDate())) {
                    val hours = staff.getAsJsonObject("hours").get(day.dayOfWeek.name)?.asString
                    if (hours != null && !day.isBefore(today)) {
                        var free = listOf(LocalTime.parse(hours.substringBefore('-')) to LocalTime.parse(hours.substringAfter('-')))
                        backend.table("appointmentBookings").filter {
                            it.get("staffId").asLong == staff.get("id").asLong && today.plusDays(it.get("dayOffset").asLong) == day
                        }.forEach { booking ->
                            val (bs, be) = LocalTime.parse(booking.get("start").asString) to LocalTime.parse(booking.get("end").asString)
                            free = free.flatMap { (s, e) -> listOf(s to minOf(e, bs), maxOf(s, be) to e).filter { it.first < it.second } }
                        }
                        // A range that has begun offers its times from the first one still to come.
                        val now = LocalDateTime.now(zone)
                        free.map { (s, e) -> day.atTime(s) to day.atTime(e) }
                            .map { (s, e) -> (if (s < now) s.plusMinutes((ChronoUnit.SECONDS.between(s, now) + duration * 60 - 1) / (duration * 60) * duration) else s) to e }
                            // A range is offered only where the whole service fits in it.
                            .filter { (s, e) -> !s.plusMinutes(duration.toLong()).isAfter(e) && e > from && s < to }
                            .forEach { (s, e) ->
                                ranges += mapOf(
                                    "staffId" to staff.get("id").asLong,
                                    "startDateTime" to s.atZone(zone).toInstant().toString(),
                                    "endDateTime" to e.atZone(zone).toInstant().toString(),
                                    "duration" to duration,
                                )
                            }
                    }
                    day = day.plusDays(1)
                }
            }
        mapOf("timeZoneId" to zone.id, "bookableTimes" to ranges, "errors" to emptyList<String>())
    }

    backend.route("GET", "/consplat/appointment-types/{serviceId}/pricing-options") { call ->
        backend.table("appointmentPricingOptions").filter { it.get("serviceId").asString == call.path["serviceId"] }
    }

    fun addOnJson(addOn: JsonObject) = mapOf(
        "id" to addOn.get("id").asString, "name" to addOn.get("name").asString,
        "price" to addOn.get("price").asDouble, "isAvailable" to addOn.get("isAvailable").asBoolean,
    )

    backend.route("GET", "/connect/v4/sites/{siteId}/locations/{locationId}/appointment-types/{typeId}/add-ons") { call ->
        backend.table("appointmentAddOns").filter {
            it.get("siteId").asInt == call.pathInt("siteId") && it.get("locationId").asInt == call.pathInt("locationId") &&
                it.get("typeId").asInt == call.pathInt("typeId")
        }.map(::addOnJson)
    }

    backend.route("GET", "/consplat/appointment-types/{serviceId}/locations/{locationId}/add-ons") { call ->
        backend.table("appointmentAddOns").filter {
            it.get("serviceId").asString == call.path["serviceId"] && it.get("locationStandardId").asString == call.path["locationId"]
        }.map(::addOnJson)
    }

    backend.route("GET", "/consplat/studios/{studioId}/locations") { call ->
        val studio = backend.table("cartStandardIds").firstOrNull { it.get("standardId").asString == call.path["studioId"] }
            ?: throw StubBackend.HttpError(404, "StudioNotFound")
        backend.table("cartLocations").filter { it.get("businessId").asString == studio.get("sourceId").asString }
    }

    fun clientVisit(call: StubBackend.Call): JsonObject {
        call.bearerUserId(backend)
        return backend.table("visits").firstOrNull {
            it.get("siteId").asString == call.path["siteId"] && it.get("siteVisitId").asString == call.path["visitId"] &&
                it.get("identityUserId").asString == call.query["userId"] && !it.get("cancelled").asBoolean
        } ?: throw StubBackend.HttpError(404, "VisitNotFound")
    }

    backend.route("GET", "/connect/sites/{siteId}/visits/{visitId}") { call ->
        val visit = clientVisit(call)
        val gym = backend.table("gyms").first { it.get("siteId").asInt == visit.get("siteId").asInt && it.get("locationId").asInt == visit.get("locationId").asInt }
        val from = backend.visitStart(visit).atZone(ZoneId.of(gym.get("timeZone").asString))
        val to = from.plusMinutes(visit.get("durationMinutes").asLong)
        mapOf(
            "appointmentTypeId" to visit.get("appointmentTypeId")?.asLong, "name" to visit.get("name").asString,
            "appointmentTypeDescription" to visit.get("description").asString,
            "staff" to visit.getAsJsonObject("staff"), "statuses" to listOf(backend.cancellabilityOf(visit)),
            "notes" to visit.get("notes")?.asString, "siteVisitId" to visit.get("siteVisitId").asLong,
            "siteId" to visit.get("siteId").asLong, "siteLocationId" to visit.get("locationId").asLong,
            "locationName" to gym.get("name").asString, "date" to from.toLocalDate().toString(),
            "startTime" to from.toLocalTime().truncatedTo(ChronoUnit.MINUTES).toString(),
            "endTime" to to.toLocalTime().truncatedTo(ChronoUnit.MINUTES).toString(), "programType" to visit.get("programTypeValue").asString,
        )
    }

    backend.route("DELETE", "/connect/sites/{siteId}/visits/{visitId}") { call ->
        val visit = clientVisit(call)
        if (backend.cancellabilityOf(visit) == "NotCancellable") throw StubBackend.HttpError(409, "NotCancellable")
        visit.addProperty("cancelled", true)
        releaseAppointment(backend, visit)
        mapOf("siteVisitId" to visit.get("siteVisitId").asLong, "status" to "Cancelled")
    }

    // Books each requested appointment in a free part of the staff member's hours, paid by one of the client's credits.
    backend.route("POST", "/rest/sites/{siteId}/locations/{locationId}/clients/{userId}/appointments") { call ->
        call.bearerUserId(backend)
        val siteId = call.pathInt("siteId")
        val locationId = call.pathInt("locationId")
        val zone = zoneOf(siteId, locationId)
        val booked = mutableMapOf<String, Map<String, Any?>>()
        val errors = mutableListOf<String>()
        call.body!!.asJsonArray.map { it.asJsonObject }.forEach { request ->
            val typeId = request.get("sessionTypeId").asInt
            val staffId = request.get("staffId").asLong
            val range = request.getAsJsonObject("timeRange")
            val start = OffsetDateTime.parse(range.get("start").asString).atZoneSameInstant(zone).toLocalDateTime()
            val end = OffsetDateTime.parse(range.get("end").asString).atZoneSameInstant(zone).toLocalDateTime()
            val staff = staffFor(siteId, locationId, typeId).firstOrNull { it.get("id").asLong == staffId }
            val hours = staff?.getAsJsonObject("hours")?.get(start.dayOfWeek.name)?.asString
            val inHours = hours != null && start.toLocalDate() == end.toLocalDate() && !start.isBefore(LocalDateTime.now(zone)) &&
                !start.toLocalTime().isBefore(LocalTime.parse(hours.substringBefore('-'))) && !end.toLocalTime().isAfter(LocalTime.parse(hours.substringAfter('-')))
            val clash = timeTaken(backend, staffId, zone, start, end)
            val credit = backend.table("appointmentCredits").firstOrNull {
                it.get("identityUserId").asString == call.path["userId"] && it.get("typeId").asInt == typeId && it.get("remaining").asInt > 0
            }
            when {
                !inHours || clash -> errors += "Slot already booked for ${start.toLocalTime()}"
                credit == null -> errors += "You do not have a pricing option for this appointment"
                else -> {
                    credit.addProperty("remaining", credit.get("remaining").asInt - 1)
                    val visitId = bookVisit(backend, call.path["userId"]!!, siteId, locationId, zone, typeId, staff!!, start, end,
                        request.get("notes")?.asString.orEmpty(), paidWithCredit = true)
                    booked["$visitId"] = mapOf(
                        "appointmentId" to visitId, "status" to "Booked", "startDateTime" to start.toString(),
                        "endDateTime" to end.toString(), "notes" to request.get("notes")?.asString,
                    )
                }
            }
        }
        mapOf("appointments" to booked, "requests" to emptyList<Any>(), "errorMessages" to errors)
    }
}

/** Whether staff member [staffId] is booked for any part of [start] to [end], in the gym's [zone]. */
private fun timeTaken(backend: StubBackend, staffId: Long, zone: ZoneId, start: LocalDateTime, end: LocalDateTime) = backend.table("appointmentBookings").any {
    it.get("staffId").asLong == staffId && LocalDate.now(zone).plusDays(it.get("dayOffset").asLong) == start.toLocalDate() &&
        LocalTime.parse(it.get("start").asString) < end.toLocalTime() && LocalTime.parse(it.get("end").asString) > start.toLocalTime()
}

/**
 * Books appointment type [typeId] with [staff] at the gym of [siteId] and [locationId], [start] to [end] in its [zone]: a visit
 * of client [userId], and the staff member's time taken.
 */
private fun bookVisit(backend: StubBackend, userId: String, siteId: Int, locationId: Int, zone: ZoneId, typeId: Int, staff: JsonObject,
                      start: LocalDateTime, end: LocalDateTime, notes: String, paidWithCredit: Boolean, paidWithPass: String? = null): Long {
    val service = backend.table("appointmentServices").first { it.get("id").asInt == typeId }
    val visitId = 9500L + backend.table("visits").size
    val startInstant = start.atZone(zone).toInstant()
    backend.data.getAsJsonArray("visits").add(com.google.gson.Gson().toJsonTree(mapOf(
        "siteVisitId" to visitId, "identityUserId" to userId, "siteId" to siteId,
        "programTypeValue" to "Appointment", "name" to service.get("name").asString,
        "description" to service.get("description").asString,
        "startInMinutes" to Math.round((startInstant.epochSecond - backend.startedAt.epochSecond) / 60.0),
        "durationMinutes" to ChronoUnit.MINUTES.between(start, end), "locationId" to locationId,
        "staff" to mapOf("id" to staff.get("id").asLong, "name" to "${staff.get("firstName").asString} ${staff.get("lastName").asString}"),
        "cancellabilityStatus" to "Cancellable", "finalized" to false, "cancelled" to false,
        "appointmentTypeId" to typeId, "notes" to notes, "paidWithCredit" to paidWithCredit, "paidWithPass" to paidWithPass,
    )))
    backend.data.getAsJsonArray("appointmentBookings").add(com.google.gson.Gson().toJsonTree(mapOf(
        "staffId" to staff.get("id").asLong, "dayOffset" to ChronoUnit.DAYS.between(LocalDate.now(zone), start.toLocalDate()),
        "start" to start.toLocalTime().toString(), "end" to end.toLocalTime().toString(), "siteVisitId" to visitId,
    )))
    return visitId
}

/**
 * A cancelled appointment gives its time back, and, cancelled before its late-cancel window, the credit or pass that paid
 * for it, if one did; a late cancel keeps it used.
 */
fun releaseAppointment(backend: StubBackend, visit: JsonObject) {
    backend.data.getAsJsonArray("appointmentBookings").removeAll { it.asJsonObject.get("siteVisitId")?.asLong == visit.get("siteVisitId").asLong }
    if (backend.cancellabilityOf(visit) == "LateCancellable") return
    visit.get("paidWithPass")?.takeUnless { it.isJsonNull }?.let { id -> backend.table("appointmentPasses").firstOrNull { it.get("id") == id } }?.let { useCredits(it, -1) }
    if (visit.get("paidWithCredit")?.asBoolean != true) return
    backend.table("appointmentCredits").firstOrNull {
        it.get("identityUserId").asString == visit.get("identityUserId").asString && it.get("typeId").asInt == visit.get("appointmentTypeId").asInt
    }?.let { it.addProperty("remaining", it.get("remaining").asInt + 1) }
}

/** Whether appointment [visit] is inside its service's late-cancel window (its service group's early-cancel offset before the start). */
fun inLateCancelWindow(backend: StubBackend, visit: JsonObject): Boolean {
    val group = serviceGroupOf(backend, visit.get("appointmentTypeId")?.asString) ?: return false
    val minutes = backend.table("appointmentCancellationPolicies").firstOrNull { it.get("serviceGroupId") == group }?.get("earlyCancelOffsetMinutes")?.asLong ?: return false
    return backend.visitStart(visit).isBefore(Instant.now().plusSeconds(minutes * 60))
}

/** The service group of appointment type [typeId], if it is in one. */
private fun serviceGroupOf(backend: StubBackend, typeId: String?) =
    backend.table("appointmentServices").firstOrNull { it.get("id").asString == typeId }?.get("serviceGroupId")

/** Pass [pass] with [credits] more used (fewer, when negative). */
private fun useCredits(pass: JsonObject, credits: Int) {
    pass.addProperty("creditsUsed", pass.get("creditsUsed").asInt + credits)
    pass.addProperty("creditsRemaining", pass.get("creditsRemaining").asInt - credits)
}

/** The seed's source of standard id [standardId] of kind [key] (a location, appointment type or staff member), if it has one. */
private fun sourceOf(backend: StubBackend, key: String, standardId: Any?) =
    backend.table("cartStandardIds").firstOrNull { it.get("sourceKey").asString == key && it.get("standardId").asString == standardId }

/**
 * The client's credit for the service of appointment line [line], if it has one left, nothing it is booked with
 * ([bookedWith]) pays for the line and its cart pays now (not [paysLater]).
 */
fun appointmentCreditFor(backend: StubBackend, line: Map<String, Any?>, bookedWith: Map<String, String>, paysLater: Boolean) =
    if (paysLater || line["itemType"] != "AppointmentService" || line["cartItemId"] in bookedWith) null else sourceOf(backend, "AppointmentType", line["serviceId"])?.let { type ->
        backend.table("appointmentCredits").firstOrNull {
            it.get("identityUserId").asString == line["identityUserId"] && it.get("typeId").asString == type.get("sourceId").asString && it.get("remaining").asInt > 0
        }
    }

/** The cart's appointment lines and their add-on lines: each is paid with an option or a pass of its own. */
private fun appointmentLines(items: List<Map<String, Any?>>) = items.filter { it["itemType"] == "AppointmentService" || it["itemType"] == "AppointmentAddOn" }

/** Add-on [addOnId] if it is offered, and available, with appointment service [serviceId] at cart location [locationId]. */
fun appointmentAddOn(backend: StubBackend, serviceId: String?, locationId: String?, addOnId: String) = backend.table("appointmentAddOns").firstOrNull {
    it.get("id").asString == addOnId && it.get("serviceId").asString == serviceId &&
        it.get("locationStandardId").asString == locationId && it.get("isAvailable").asBoolean
}

/** The pricing options on sale for the cart's appointment lines. */
fun offeredPricingOptionIds(backend: StubBackend, items: List<Map<String, Any?>>): Set<String> = appointmentLines(items).flatMap { line ->
    backend.table("appointmentPricingOptions").filter { it.get("serviceId").asString == line["serviceId"] }.map { it.get("id").asString }
}.toSet()

/** A pass with credits left can pay for an appointment of its service; a used-up one is neither offered nor taken. */
private fun usablePasses(backend: StubBackend) = backend.table("appointmentPasses").filter { it.get("creditsRemaining").asInt > 0 }

fun appointmentPass(backend: StubBackend, id: String?) = usablePasses(backend).firstOrNull { it.get("id").asString == id }

/** What the cart tells about its appointment lines: the options and passes that can pay for each, and the cancellation policies of their services' groups. */
fun appointmentReferences(backend: StubBackend, items: List<Map<String, Any?>>): Map<String, Any?> {
    val lines = appointmentLines(items)
    if (lines.isEmpty()) return emptyMap()
    val groups = lines.mapNotNull { serviceGroupOf(backend, sourceOf(backend, "AppointmentType", it["serviceId"])?.get("sourceId")?.asString) }
    val passes = lines.associateWith { line -> usablePasses(backend).filter { it.get("serviceId").asString == line["serviceId"] } }
    return mapOf(
        "servicePricingOptions" to lines.map { line ->
            mapOf("serviceId" to line["serviceId"], "cartItemId" to line["cartItemId"], "pricingOptions" to
                backend.table("appointmentPricingOptions").filter { it.get("serviceId").asString == line["serviceId"] }.map { it.get("id").asString })
        },
        "servicePasses" to lines.map { line -> mapOf("cartItemId" to line["cartItemId"], "passIds" to passes.getValue(line).map { it.get("id").asString }) },
        "passDetails" to passes.values.flatten().distinctBy { it.get("id").asString },
        "cancellationPolicies" to backend.table("appointmentCancellationPolicies").filter { it.get("serviceGroupId") in groups },
    )
}

/**
 * A checked-out cart's appointments are booked at the cart's [location]: each is a visit of the client who carted it, at its
 * start, and a pass paying for it ([bookedWith]), or else the client's credit for its service unless the cart [paysLater], is used.
 */
fun recordCartAppointments(backend: StubBackend, cartId: String, location: JsonObject, items: List<Map<String, Any?>>, bookedWith: Map<String, String>, paysLater: Boolean) = cartAppointments(backend, location, items).forEach { (line, a) ->
    backend.data.getAsJsonArray("appointmentCartBookings").add(backend.gson.toJsonTree(mapOf(
        "cartId" to cartId, "serviceId" to line["serviceId"], "staffId" to line["staffId"],
        "startDateTime" to line["startDateTime"], "notes" to line["notes"],
    )))
    val pass = appointmentPass(backend, bookedWith[line["cartItemId"]])?.also { useCredits(it, 1) }
    val credit = appointmentCreditFor(backend, line, bookedWith, paysLater)?.also { it.addProperty("remaining", it.get("remaining").asInt - 1) }
    bookVisit(backend, line["identityUserId"] as String, a.gym.get("siteId").asInt, a.gym.get("locationId").asInt, a.zone, a.typeId, a.staff,
        a.start, a.end, line["notes"] as String? ?: "", paidWithCredit = credit != null, paidWithPass = pass?.get("id")?.asString)
}

/** A carted appointment as the gym books it: the gym and its zone, the appointment type, the staff member, start and end there. */
private class CartAppointment(val gym: JsonObject, val zone: ZoneId, val typeId: Int, val staff: JsonObject, val start: LocalDateTime, val end: LocalDateTime)

/** The cart's appointment lines, each with its appointment at the cart's [location]. */
private fun cartAppointments(backend: StubBackend, location: JsonObject, items: List<Map<String, Any?>>) = items.filter { it["itemType"] == "AppointmentService" }.map { line ->
    fun source(key: String, standardId: Any?) = sourceOf(backend, key, standardId)!!
    val place = source("Location", location.get("id").asString)
    val gym = backend.table("gyms").first { it.get("siteId").asString == place.get("businessId").asString && it.get("locationId").asString == place.get("sourceId").asString }
    val zone = ZoneId.of(gym.get("timeZone").asString)
    val typeId = source("AppointmentType", line["serviceId"]).get("sourceId").asInt
    val staff = backend.table("appointmentStaff").first { it.get("id").asString == source("Staff", line["staffId"]).get("sourceId").asString }
    val start = ZonedDateTime.parse(line["startDateTime"] as String).withZoneSameInstant(zone).toLocalDateTime()
    val minutes = backend.table("appointmentServices").first { it.get("id").asInt == typeId }.get("defaultTimeLength").asLong
    line to CartAppointment(gym, zone, typeId, staff, start, start.plusMinutes(minutes))
}

/** Whether the time of one of the cart's appointments has been taken since it was carted. */
fun cartAppointmentTaken(backend: StubBackend, location: JsonObject, items: List<Map<String, Any?>>) =
    cartAppointments(backend, location, items).any { (_, a) -> timeTaken(backend, a.staff.get("id").asLong, a.zone, a.start, a.end) }
