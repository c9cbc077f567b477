// Stand-in for the appointment services: the bookable services, their pricing options, staff and the bookable time ranges.
package stubs.backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

fun appointmentRoutes(backend: StubBackend) {
    // The appointment rows join the cart's standard ids and services, so a cart can hold an appointment.
    backend.data.getAsJsonArray("cartStandardIds").addAll(backend.data.getAsJsonArray("appointmentStandardIds"))
    backend.data.getAsJsonArray("cartServices").addAll(backend.data.getAsJsonArray("appointmentCartServices"))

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
                        free.map { (s, e) -> day.atTime(s) to day.atTime(e) }
                            .filter { (s, e) -> e > from && s < to }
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
}
