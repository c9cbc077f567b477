// Stand-in for the enrollment service: a location's workshops (class schedules whose sessions are classes of the
// schedule), a workshop's sessions, the asking client's enrollment in it, and enrolling (which books the sessions).
package stubs.backend

import com.google.gson.JsonObject
import java.time.format.DateTimeFormatter

fun enrollmentRoutes(backend: StubBackend) {
    val gyms = backend.table("gyms").associateBy { it.get("id").asLong }
    val workshops = backend.table("workshops")
    val enrollmentRows = backend.data.getAsJsonArray("workshopEnrollments")

    fun gymOf(row: JsonObject) = gyms.getValue(row.get("gymId").asLong)
    fun workshopOf(call: StubBackend.Call, id: Long) = workshops.firstOrNull {
        it.get("id").asLong == id && gymOf(it).get("siteId").asString == call.path["siteId"]
    } ?: throw StubBackend.HttpError(404, "No enrollment $id")

    // Sessions are classes of the schedule, starting as classes do.
    fun sessionsOf(workshop: JsonObject) = backend.table("classes")
        .filter { it.get("classScheduleId")?.asLong == workshop.get("id").asLong }
        .map { session -> session to classStart(gymOf(session), session) }.sortedBy { it.second }

    // An enrolled client is booked into each of the workshop's sessions (the seed's enrollments too), taking a spot in each.
    fun bookSessions(workshop: JsonObject, userId: String) = sessionsOf(workshop).forEach { (session, _) -> addClassBooking(backend, session, userId, null) }
    enrollmentRows.map { it.asJsonObject }.forEach { row ->
        bookSessions(workshops.first { it.get("id").asLong == row.get("classScheduleId").asLong }, row.get("identityUserId").asString)
    }

    fun enrolledIn(workshop: JsonObject) = enrollmentRows.map { it.asJsonObject }
        .filter { it.get("classScheduleId").asLong == workshop.get("id").asLong }.map { it.get("identityUserId").asString }

    backend.route("GET", "/sites/{siteId}/enrollments") { call ->
        val locationId = call.query["locationId"]?.toLong()
        val programIds = call.exchange.requestURI.query.orEmpty().split('&').filter { it.startsWith("programIds=") }
            .flatMap { it.removePrefix("programIds=").split(',') }.map { it.toLong() }
        workshops.filter {
            val gym = gymOf(it)
            gym.get("siteId").asString == call.path["siteId"] && (locationId == null || gym.get("locationId").asLong == locationId) &&
                (programIds.isEmpty() || it.get("programId").asLong in programIds)
        }.map { workshop ->
            val days = sessionsOf(workshop).map { it.second.toLocalDate() }
            mapOf(
                "id" to workshop.get("id").asLong, "name" to workshop.get("name").asString, "siteId" to gymOf(workshop).get("siteId").asLong,
                "startDate" to days.first().toString(), "endDate" to days.last().toString(),
            )
        }
    }

    backend.route("GET", "/sites/{siteId}/enrollments/{classScheduleId}/schedule") { call ->
        sessionsOf(workshopOf(call, call.path.getValue("classScheduleId").toLong())).map { (session, start) ->
            mapOf(
                "classInstanceId" to session.get("id").asLong,
                "startDateTime" to start.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                "endDateTime" to start.plusMinutes(session.get("durationMinutes").asLong).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
            )
        }
    }

    // The client's own enrollment: for the signed-in client (401 without the sign-in token).
    backend.route("GET", "/sites/{siteId}/enrollments/{classScheduleId}/status") { call ->
        call.bearerUserId(backend)
        val workshop = workshopOf(call, call.path.getValue("classScheduleId").toLong())
        val enrolled = enrolledIn(workshop)
        val capacity = workshop.get("capacity").asInt
        mapOf("isEnrolled" to (call.query["userId"] in enrolled), "spotsLeft" to capacity - enrolled.size, "capacity" to capacity)
    }

    // Enrolling takes one of the workshop's spots and books its sessions; a client already enrolled, or a full workshop, is refused.
    backend.route("POST", "/sites/{siteId}/users/{userId}/enrollments") { call ->
        call.bearerUserId(backend)
        val workshop = workshopOf(call, call.body!!.asJsonObject.get("classScheduleId").asLong)
        val userId = call.path.getValue("userId")
        val enrolled = enrolledIn(workshop)
        if (userId in enrolled) throw StubBackend.HttpError(409, "Already enrolled")
        if (enrolled.size >= workshop.get("capacity").asInt) throw StubBackend.HttpError(409, "The enrollment is full")
        enrollmentRows.add(JsonObject().apply { addProperty("classScheduleId", workshop.get("id").asLong); addProperty("identityUserId", userId) })
        bookSessions(workshop, userId)
        mapOf("classScheduleId" to workshop.get("id").asLong)
    }
}
