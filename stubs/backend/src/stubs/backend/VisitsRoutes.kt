// Stand-in for the visits service (a client's upcoming and past visits at a site, cancelling), the reviews service and the spot reservations.
package stubs.backend

import com.google.gson.JsonObject
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/** A visit's start, "startInMinutes" after the backend started. */
fun StubBackend.visitStart(visit: JsonObject): Instant = startedAt.plusSeconds(visit.get("startInMinutes").asLong * 60)

/** A visit's end, "durationMinutes" after its start. */
fun StubBackend.visitEnd(visit: JsonObject): Instant = visitStart(visit).plusSeconds(visit.get("durationMinutes").asLong * 60)

/**
 * A visit's cancellability: as its row tells until it begins, and a late cancel once an appointment is inside its
 * service's late-cancel window; a visit that has begun can't be cancelled.
 */
fun StubBackend.cancellabilityOf(visit: JsonObject): String = when {
    !visitStart(visit).isAfter(Instant.now()) -> "NotCancellable"
    visit.get("cancellabilityStatus").asString == "Cancellable" && inLateCancelWindow(this, visit) -> "LateCancellable"
    else -> visit.get("cancellabilityStatus").asString
}

/** A waitlist place that was never promoted is no visit made: once its class has ended it is neither listed as past nor counted. */
fun StubBackend.endedWaitlistPlace(visit: JsonObject) = visit.get("waitlist")?.isJsonObject == true && !visitEnd(visit).isAfter(Instant.now())

fun visitsRoutes(backend: StubBackend) {

    fun gym(siteId: Long, locationId: Int) = backend.table("gyms")
        .first { it.get("siteId").asLong == siteId && it.get("locationId").asInt == locationId }

    fun toVisit(visit: JsonObject): Map<String, Any?> {
        val gym = gym(visit.get("siteId").asLong, visit.get("locationId").asInt)
        val zone = ZoneId.of(gym.get("timeZone").asString)
        val from = ZonedDateTime.ofInstant(backend.visitStart(visit), zone)
        val to = ZonedDateTime.ofInstant(backend.visitEnd(visit), zone)
        val time = DateTimeFormatter.ofPattern("HH:mm:ss")
        val isClass = visit.has("classInstanceId")
        val link = visit.get("livestreamLink")?.asString
        return mapOf(
            "siteVisitId" to visit.get("siteVisitId").asLong,
            "programTypeValue" to visit.get("programTypeValue").asString,
            "name" to visit.get("name").asString,
            "description" to visit.get("description").asString,
            "dateValue" to from.toLocalDate().toString(),
            "startTimeValue" to from.format(time),
            "endTimeValue" to to.format(time),
            "location" to mapOf(
                "id" to gym.get("id").asLong, "siteId" to gym.get("siteId").asInt, "locationId" to gym.get("locationId").asInt,
                "name" to gym.get("name").asString, "phone" to gym.get("phone").asString, "timeZoneId" to zone.id,
            ),
            "staff" to visit.get("staff"),
            "maskStaff" to false,
            "classVisitDetails" to if (!isClass) null else mapOf(
                "classId" to visit.get("classId").asLong,
                "classInstanceId" to visit.get("classInstanceId").asLong,
                "signedIn" to visit.get("finalized").asBoolean,
                "hasSubstituteStaff" to false,
                "waitlisting" to visit.get("waitlist"),
                "totalReviews" to backend.table("reviews").count { it.get("siteVisitId").asLong == visit.get("siteVisitId").asLong },
                "averageReviewRating" to 0f,
                "cancellabilityStatus" to backend.cancellabilityOf(visit),
                "isInPerson" to (link == null),
                "isLorrenorLivestream" to (link != null),
                "livestreamMeetingLink" to link,
            ),
            "appointmentDetails" to if (isClass) null else mapOf(
                "appointmentTypeId" to visit.get("appointmentTypeId").asInt,
                "visitDataId" to visit.get("siteVisitId").asLong,
                "cancellabilityStatus" to backend.cancellabilityOf(visit),
                "notes" to visit.get("notes").asString,
            ),
        )
    }

    fun visitsOf(call: StubBackend.Call): List<JsonObject> {
        call.bearerUserId(backend)
        return backend.table("visits").filter {
            it.get("identityUserId").asString == call.path["userId"] && it.get("siteId").asString == call.path["siteId"] &&
                !it.get("cancelled").asBoolean && !backend.endedWaitlistPlace(it)
        }
    }

    backend.route("GET", "/visits/users/{userId}/sites/{siteId}") { call ->
        val now = Instant.now()
        val upcoming = call.query["upcoming"].toBoolean()
        val includeFinalized = call.query["includeFinalized"].toBoolean()
        val page = call.query["page"]?.toInt() ?: 1
        val pageSize = call.query["pageSize"]?.toInt() ?: 20
        val visits = visitsOf(call)
            .filter { if (upcoming) backend.visitEnd(it).isAfter(now) else !backend.visitEnd(it).isAfter(now) && (includeFinalized || !it.get("finalized").asBoolean) }
            .let { list -> if (upcoming) list.sortedBy { backend.visitStart(it) } else list.sortedByDescending { backend.visitStart(it) } }
        mapOf("visits" to visits.drop((page - 1) * pageSize).take(pageSize).map(::toVisit), "page" to page, "totalCount" to visits.size)
    }

    backend.route("GET", "/visits/users/{userId}/sites/{siteId}/count") { call ->
        mapOf("count" to visitsOf(call).count { !backend.visitEnd(it).isAfter(Instant.now()) })
    }

    backend.route("POST", "/visits/users/{userId}/sites/{siteId}/{visitId}/cancel") { call ->
        val visit = visitsOf(call).firstOrNull { it.get("siteVisitId").asString == call.path["visitId"] }
            ?: throw StubBackend.HttpError(404, "no visit ${call.path["visitId"]}")
        val status = backend.cancellabilityOf(visit)
        if (status == "NotCancellable") throw StubBackend.HttpError(409, "this visit can't be cancelled online")
        visit.addProperty("cancelled", true)
        releaseAppointment(backend, visit)
        // A class visit's booking or waitlist place is cancelled as the class's own Cancel does it.
        visit.get("classInstanceId")?.let { classBookingOf(backend, it.asLong, visit.get("identityUserId").asString) }?.let { cancelClassBooking(backend, it) }
        // A cancelled visit gives its spot back.
        backend.table("spotReservations").filter { it.get("visitId")?.asLong == visit.get("siteVisitId").asLong }.forEach { it.addProperty("status", "CANCELLED") }
        mapOf("siteVisitId" to visit.get("siteVisitId").asLong, "status" to "Cancelled", "lateCancel" to (status == "LateCancellable"))
    }

    backend.route("DELETE", "/visits/sites/{siteId}/{visitId}") { call ->
        call.bearerUserId(backend)
        val visits = backend.data.getAsJsonArray("visits")
        val visit = visits.map { it.asJsonObject }
            .firstOrNull { it.get("siteId").asString == call.path["siteId"] && it.get("siteVisitId").asString == call.path["visitId"] }
            ?: throw StubBackend.HttpError(404, "no visit ${call.path["visitId"]}")
        visits.remove(visit)
        mapOf("siteVisitId" to visit.get("siteVisitId").asLong, "status" to "Deleted", "lateCancel" to false)
    }

    backend.route("GET", "/owners/{ownerId}/profile") { call ->
        val business = backend.data.getAsJsonObject("business")
        if (business.get("ownerId").asString != call.path["ownerId"]) throw StubBackend.HttpError(404, "no owner")
        mapOf("ownerId" to business.get("ownerId").asInt, "name" to business.get("name").asString)
    }

    backend.route("GET", "/pickaspot/clients/{clientId}/reservations") { call ->
        call.bearerUserId(backend)
        val ids = call.query["classInstanceIds"].orEmpty().split(',')
        backend.table("spotReservations")
            .filter { it.get("clientId").asString == call.path["clientId"] && it.get("classInstanceId").asString in ids }
    }

    fun toReview(review: JsonObject) = mapOf(
        "id" to review.get("siteVisitId").asLong, "reviewId" to review.get("reviewId").asLong,
        "rating" to review.get("rating").asInt, "text" to review.get("text").asString,
        "className" to review.get("className").asString,
        "date" to (review.get("date")?.asString ?: java.time.LocalDate.now().minusDays(review.get("daysAgo").asLong).toString()),
        "siteId" to review.get("siteId").asLong, "locationId" to review.get("locationId").asInt,
    )

    backend.route("GET", "/reviews/users/{userId}/sites/{siteId}") { call ->
        call.bearerUserId(backend)
        val page = call.query["page"]?.toInt() ?: 0
        val pageSize = call.query["pageSize"]?.toInt() ?: 15
        backend.table("reviews")
            .filter { it.get("identityUserId").asString == call.path["userId"] && it.get("siteId").asString == call.path["siteId"] }
            .map(::toReview).sortedByDescending { it["date"] as String }
            .drop(page * pageSize).take(pageSize)
    }

    backend.route("POST", "/reviews/sites/{siteId}/locations/{locationId}") { call ->
        call.bearerUserId(backend)
        val body = call.body!!.asJsonObject
        val rating = body.get("rating").asInt
        if (rating !in 1..5) throw StubBackend.HttpError(400, "rating must be 1 to 5")
        val reviews = backend.data.getAsJsonArray("reviews")
        val existing = reviews.map { it.asJsonObject }.firstOrNull {
            it.get("identityUserId").asString == body.get("userId").asString && it.get("siteVisitId").asLong == body.get("siteVisitId").asLong
        }
        val review = existing ?: JsonObject().also {
            it.addProperty("reviewId", (reviews.maxOfOrNull { r -> r.asJsonObject.get("reviewId").asLong } ?: 6000) + 1)
            it.addProperty("identityUserId", body.get("userId").asString)
            it.addProperty("siteVisitId", body.get("siteVisitId").asLong)
            reviews.add(it)
        }
        review.addProperty("siteId", call.path.getValue("siteId").toLong())
        review.addProperty("locationId", call.path.getValue("locationId").toInt())
        review.addProperty("rating", rating)
        review.addProperty("text", body.get("text").asString)
        review.addProperty("className", body.get("className").asString)
        review.addProperty("date", body.get("date").asString)
        toReview(review)
    }

    backend.route("DELETE", "/reviews/users/{userId}/visits/{siteVisitId}") { call ->
        call.bearerUserId(backend)
        val reviews = backend.data.getAsJsonArray("reviews")
        val review = reviews.map { it.asJsonObject }.firstOrNull {
            it.get("identityUserId").asString == call.path["userId"] && it.get("siteVisitId").asString == call.path["siteVisitId"]
        } ?: throw StubBackend.HttpError(404, "no review of visit ${call.path["siteVisitId"]}")
        reviews.remove(review)
        toReview(review)
    }

    backend.route("GET", "/reviews/sites/{siteId}/locations/{locationId}/blocked") { call ->
        backend.table("blockedReviews")
            .filter { it.get("siteId").asString == call.path["siteId"] && it.get("locationId").asString == call.path["locationId"] }
            .map { it.get("reviewId").asLong }
    }
}
