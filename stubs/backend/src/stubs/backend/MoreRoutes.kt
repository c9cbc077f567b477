// Stand-in for the client-record service (a member's profile, check-in id and required fields per site), the
// master-location lookup, the push-notification preferences service and the point-of-sale catalog of a category.
package stubs.backend

import com.google.gson.JsonObject

/** The client-record service's names for fields that the shared client rows (the profile service's) name otherwise. */
private val clientRecordNames = mapOf(
    "address" to "addressLine", "country" to "countryCode", "emergencyContactName" to "emergencyContactInfoName",
    "emergencyContactPhone" to "emergencyContactInfoPhone", "emergencyContactEmail" to "emergencyContactInfoEmail",
    "emergencyContactRelationship" to "emergencyContactInfoRelationship",
)

fun moreRoutes(backend: StubBackend) {
    /** The signed-in member, or the member of their family that ?userId= names (anyone else: 403). */
    fun clientUser(call: StubBackend.Call): String {
        val me = call.bearerUserId(backend)
        val user = call.query["userId"] ?: return me
        if (user != me && backend.table("familyMembers").none { it.get("ownerIdentityUserId").asString == me && it.get("identityUserId").asString == user }) {
            throw StubBackend.HttpError(403, "$user is not in the family of $me")
        }
        return user
    }

    /** The client record on the site of [clientUser], in the client-record service's field names. */
    fun profile(call: StubBackend.Call): JsonObject {
        val user = clientUser(call)
        val siteId = call.path.getValue("siteId").toLong()
        val row = backend.table("clientProfiles")
            .firstOrNull { it.get("identityUserId").asString == user && it.get("siteId").asLong == siteId }
            ?: throw StubBackend.HttpError(404, "no client record for $user on site $siteId")
        return JsonObject().apply { row.entrySet().forEach { (key, value) -> add(clientRecordNames[key] ?: key, value) } }
    }

    backend.route("GET", "/clients/me/sites/{siteId}/profile") { call -> profile(call) }

    backend.route("GET", "/clients/me/sites/{siteId}/check-in-id") { call ->
        val user = clientUser(call)
        val siteId = call.path.getValue("siteId").toLong()
        val row = backend.table("clientCheckInIds")
            .firstOrNull { it.get("identityUserId").asString == user && it.get("siteId").asLong == siteId }
        mapOf("checkInId" to row?.get("checkInId")?.asString)
    }

    backend.route("GET", "/clients/me/sites/{siteId}/required-info") { call ->
        val profile = profile(call)
        val siteId = call.path.getValue("siteId").toLong()
        val required = backend.table("siteRequiredFields").filter { it.get("siteId").asLong == siteId }
            .flatMap { row -> row.getAsJsonArray("fields").map { it.asString } }
        mapOf(
            "clientId" to profile.get("clientId").asString,
            "missingFields" to required.filter { profile.get(it)?.asString.isNullOrBlank() },
        )
    }

    backend.route("GET", "/wap/sites/{siteId}/locations/{locationId}/master-location") { call ->
        val row = backend.table("masterLocations").firstOrNull {
            it.get("siteId").asInt == call.pathInt("siteId") && it.get("locationId").asInt == call.pathInt("locationId")
        }
        mapOf("masterLocationId" to (row?.get("masterLocationId")?.asInt ?: 0))
    }

    backend.route("GET", "/notifications/preferences/{gymId}") { call ->
        val user = call.bearerUserId(backend)
        val gymId = call.pathInt("gymId")
        backend.table("notificationPreferences")
            .firstOrNull { it.get("identityUserId").asString == user && it.get("gymId").asInt == gymId }
            ?: mapOf("identityUserId" to user, "gymId" to gymId, "bookingStatus" to true, "bookingCancellation" to true)
    }

    backend.route("PUT", "/notifications/preferences/{gymId}") { call ->
        val user = call.bearerUserId(backend)
        val gymId = call.pathInt("gymId")
        val body = call.body?.asJsonObject ?: throw StubBackend.HttpError(400, "no preferences")
        val rows = backend.data.getAsJsonArray("notificationPreferences")
        val row = rows.map { it.asJsonObject }
            .firstOrNull { it.get("identityUserId").asString == user && it.get("gymId").asInt == gymId }
            ?: JsonObject().apply { addProperty("identityUserId", user); addProperty("gymId", gymId); rows.add(this) }
        listOf("bookingStatus", "bookingCancellation").forEach { key ->
            body.get(key)?.let { row.addProperty(key, it.asBoolean) }
        }
        row
    }

    backend.route("GET", "/pos/sites/{siteId}/catalog") { call ->
        val siteId = call.path.getValue("siteId").toLong()
        val autoPay = call.query["autoPay"].toBoolean()
        val categoryId = call.query["categoryId"]?.toLong()
        backend.table("storePricingOptions").filter {
            it.get("siteId").asLong == siteId && it.get("isAutoPay").asBoolean == autoPay &&
                (autoPay || it.get("categoryId").asLong == categoryId)
        }.map { it.deepCopy().apply { remove("siteId") } }
    }
}
