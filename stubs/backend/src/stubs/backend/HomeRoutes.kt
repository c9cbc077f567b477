// Stand-in for the home-modules service (the home tab's modules per location and user) and the video library (videos, categories, progress, the files).
package stubs.backend

import com.google.gson.JsonObject
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

fun homeRoutes(backend: StubBackend) {
    fun gym(gymId: Long) = backend.table("gyms").firstOrNull { it.get("id").asLong == gymId }
        ?: throw StubBackend.HttpError(404, "no gym $gymId")
    fun ofGym(table: String, gymId: Long) = backend.table(table).filter { it.get("gymId").asLong == gymId }

    fun video(v: JsonObject, userId: String?): Map<String, Any?> {
        val progress = backend.table("videoProgress")
            .firstOrNull { it.get("videoId").asString == v.get("id").asString && it.get("identityUserId").asString == userId }
        return mapOf(
            "id" to v.get("id").asString, "title" to v.get("title").asString, "instructorName" to v.get("instructorName").asString,
            "imageUrl" to null, "playbackUrl" to "${backend.baseUrl}videos/${v.get("id").asString}/file",
            "durationSeconds" to v.get("durationSeconds").asInt, "aspectRatio" to 16f / 9f, "categoryId" to v.get("categoryId").asLong,
            "resumePositionMs" to progress?.get("positionMs")?.asLong, "completed" to (progress?.get("completed")?.asBoolean ?: false),
        )
    }

    fun newest(gymId: Long) = ofGym("videos", gymId).sortedBy { it.get("addedDaysAgo").asInt }

    backend.route("GET", "/home/gyms/{gymId}/modules") { call ->
        val gymId = call.path.getValue("gymId").toLong()
        val gym = gym(gymId)
        val zone = ZoneId.of(gym.get("timeZone").asString)
        val userId = call.query["userId"]?.also { call.bearerUserId(backend) }
        val now = Instant.now()
        val visits = backend.table("visits").filter {
            it.get("identityUserId").asString == userId && it.get("siteId").asLong == gym.get("siteId").asLong && !it.get("cancelled").asBoolean &&
                !backend.endedWaitlistPlace(it)
        }
        val here = visits.filter { it.get("locationId").asInt == gym.get("locationId").asInt }
        fun time(v: JsonObject) = LocalDateTime.ofInstant(backend.visitStart(v), zone).toString()
        fun visit(v: JsonObject) = mapOf(
            "siteVisitId" to v.get("siteVisitId").asLong, "classInstanceId" to v.get("classInstanceId")?.asLong,
            "name" to v.get("name").asString, "staffName" to v.getAsJsonObject("staff").get("name").asString,
            "locationName" to gym.get("name").asString, "dateTime" to time(v), "imageUrl" to null,
            "isFull" to false, "cancellable" to (backend.cancellabilityOf(v) == "Cancellable"),
            "waitlistPosition" to v.getAsJsonObject("waitlist")?.get("position")?.asInt,
            "rating" to backend.table("reviews").firstOrNull { it.get("siteVisitId").asLong == v.get("siteVisitId").asLong }?.get("rating")?.asInt,
            "visitMetricId" to backend.table("visitMetrics").firstOrNull { it.get("siteVisitId").asLong == v.get("siteVisitId").asLong }?.get("id")?.asLong,
        )
        val modules = mutableListOf<Map<String, Any?>>()
        ofGym("homeMessages", gymId).forEach { modules += mapOf("type" to "customMessage", "title" to it.get("title").asString, "description" to it.get("description").asString) }
        ofGym("whatsHot", gymId).takeIf { it.isNotEmpty() }?.let { items ->
            modules += mapOf("type" to "whatsHot", "title" to "What's hot", "items" to items.map { i -> mapOf("id" to i.get("id").asString, "title" to i.get("title").asString, "imageUrl" to null, "url" to i.get("url").asString) })
        }
        val next = here.filter { backend.visitStart(it) > now }.minByOrNull { backend.visitStart(it) }
        modules += if (next != null) mapOf("type" to "nextVisit", "visit" to visit(next))
        else mapOf("type" to "noUpcomingVisit", "title" to "No upcoming visits", "description" to "Book your next visit")
        val classes = here.filter { it.has("classInstanceId") && backend.visitEnd(it) > now }.sortedBy { backend.visitStart(it) }
        if (classes.isNotEmpty()) modules += mapOf("type" to "upcomingClasses", "classes" to classes.map {
            val waitlist = it.getAsJsonObject("waitlist")?.get("position")?.asInt
            mapOf(
                "classInstanceId" to it.get("classInstanceId").asLong, "name" to it.get("name").asString,
                "staffName" to it.getAsJsonObject("staff").get("name").asString, "dateTime" to time(it),
                // A class that has begun can no longer be booked.
                "bookabilityStatus" to when { backend.visitStart(it) <= now -> "Closed"; waitlist != null -> "Waitlisted"; else -> "Booked" },
                "waitlistPosition" to waitlist,
                "spotId" to backend.table("spotReservations").firstOrNull { r -> r.get("classInstanceId")?.asLong == it.get("classInstanceId").asLong }?.get("spotId")?.asString,
            )
        })
        here.filter { backend.visitEnd(it) < now }.maxByOrNull { backend.visitStart(it) }?.let { modules += mapOf("type" to "lastVisit", "visit" to visit(it)) }
        newest(gymId).take(3).takeIf { it.isNotEmpty() }?.let { list ->
            modules += mapOf("type" to "newVideos", "videos" to list.map {
                mapOf("videoId" to it.get("id").asString, "imageUrl" to null, "difficulty" to it.get("difficulty").asString, "title" to it.get("title").asString,
                    "instructorName" to it.get("instructorName").asString, "categoryName" to backend.table("videoCategories").first { c -> c.get("id").asLong == it.get("categoryId").asLong }.get("name").asString,
                    "durationInSeconds" to it.get("durationSeconds").asInt)
            })
        }
        ofGym("milestoneGoals", gymId).firstOrNull()?.let { goal ->
            val since = LocalDate.parse(goal.get("startDate").asString)
            val count = visits.count { it.get("finalized").asBoolean && backend.visitEnd(it) < now && !LocalDate.ofInstant(backend.visitStart(it), zone).isBefore(since) }
            modules += mapOf("type" to "milestones", "count" to count, "goal" to goal.get("goal").asInt, "startDate" to goal.get("startDate").asString)
        }
        mapOf("homeModules" to modules.map { mapOf("module" to it) })
    }

    // A visit's metrics record; the leaderboard shows when the class had more than one participant.
    backend.route("GET", "/metrics/{metricId}") { call ->
        val record = backend.table("visitMetrics").firstOrNull { it.get("id").asLong == call.path.getValue("metricId").toLong() }
            ?: throw StubBackend.HttpError(404, "no metrics ${call.path["metricId"]}")
        val details = record.getAsJsonObject("details")
        mapOf("details" to details, "settings" to mapOf("showLeaderboard" to (details.get("participants").asInt > 1)))
    }

    backend.route("GET", "/videos/gyms/{gymId}/new") { call ->
        newest(call.path.getValue("gymId").toLong()).take(3).map { video(it, null) }
    }

    backend.route("GET", "/videos/gyms/{gymId}/categories") { call ->
        val videos = ofGym("videos", call.path.getValue("gymId").toLong())
        val categories = backend.table("videoCategories").filter { c -> videos.any { it.get("categoryId").asLong == c.get("id").asLong } }
        val page = call.query["page"]?.toInt() ?: 1
        val size = call.query["pageSize"]?.toInt() ?: 10
        val slice = categories.drop((page - 1) * size).take(size)
        mapOf(
            "categories" to slice.map { c -> mapOf("id" to c.get("id").asLong, "name" to c.get("name").asString,
                "videos" to videos.filter { it.get("categoryId").asLong == c.get("id").asLong }.map { video(it, null) }) },
            "nextPage" to if (page * size < categories.size) page + 1 else null,
        )
    }

    backend.route("GET", "/videos/{videoId}") { call ->
        val v = backend.table("videos").firstOrNull { it.get("id").asString == call.path["videoId"] }
            ?: throw StubBackend.HttpError(404, "no video ${call.path["videoId"]}")
        video(v, call.query["userId"])
    }

    // Every video of the library plays the one small sample file.
    backend.route("GET", "/videos/{videoId}/file") { call ->
        if (backend.table("videos").none { it.get("id").asString == call.path["videoId"] }) throw StubBackend.HttpError(404, "no video")
        File("stubs/backend/data/sample_video.mp4").readBytes()
    }
}
