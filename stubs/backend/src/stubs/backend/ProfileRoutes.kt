// Stand-in for the client profile services: the signed-in user's family, client records and profiles per site, the
// profile settings and liability waiver of a site, and the signed waivers.
package stubs.backend

import com.google.gson.JsonObject

fun profileRoutes(backend: StubBackend) {
    fun profileOf(call: StubBackend.Call): JsonObject {
        call.bearerUserId(backend)
        return backend.table("clientProfiles").firstOrNull {
            it.get("siteId").asString == call.path["siteId"] && it.get("identityUserId").asString == call.path["identityUserId"]
        } ?: throw StubBackend.HttpError(404, "no client ${call.path["identityUserId"]} at site ${call.path["siteId"]}")
    }

    backend.route("GET", "/family/users") { call ->
        val signedIn = call.bearerUserId(backend)
        val me = backend.data.getAsJsonObject("client").takeIf { it.get("identityUserId").asString == signedIn }
            ?: throw StubBackend.HttpError(404, "no user $signedIn")
        val self = mapOf(
            "identityUserId" to me.get("identityUserId").asString, "firstName" to me.get("firstName").asString,
            "lastName" to me.get("lastName").asString, "self" to true, "restricted" to false,
        )
        listOf(self) + backend.table("familyMembers").filter { it.get("ownerIdentityUserId").asString == signedIn }.map {
            mapOf(
                "identityUserId" to it.get("identityUserId").asString, "firstName" to it.get("firstName").asString,
                "lastName" to it.get("lastName").asString, "self" to false, "restricted" to it.get("restricted").asBoolean,
            )
        }
    }

    backend.route("GET", "/sites/{siteId}/users/{identityUserId}/business-link") { call ->
        val profile = profileOf(call)
        mapOf("identityUserId" to profile.get("identityUserId").asString, "clientId" to profile.get("clientId").asString, "siteId" to profile.get("siteId").asLong)
    }

    backend.route("GET", "/connect/sites/{siteId}/users/{identityUserId}/profile") { call -> profileOf(call) }

    // Replaces the stored fields with the sent ones; ids and the client number stay.
    backend.route("PUT", "/connect/sites/{siteId}/users/{identityUserId}/profile") { call ->
        val profile = profileOf(call)
        val sent = call.body?.asJsonObject ?: throw StubBackend.HttpError(400, "no profile sent")
        if (sent.get("firstName")?.asString.isNullOrBlank()) throw StubBackend.HttpError(400, "firstName is required")
        sent.entrySet().filter { it.key !in setOf("identityUserId", "siteId", "clientId") }.forEach { (key, value) -> profile.add(key, value) }
        profile
    }

    backend.route("GET", "/sites/{siteId}/profile-settings") { call ->
        backend.table("profileSettings").firstOrNull { it.get("siteId").asString == call.path["siteId"] }
            ?: throw StubBackend.HttpError(404, "no profile settings for site ${call.path["siteId"]}")
    }

    backend.route("GET", "/sites/{siteId}/referral-types") { call ->
        backend.table("referralTypes").filter { it.get("siteId").asString == call.path["siteId"] }
            .map { mapOf("id" to it.get("id").asString, "name" to it.get("name").asString) }
    }

    // The subscriber gateway: whether the signed-in user has a client record at the site.
    backend.route("GET", "/subscriber/sites/{siteId}/info") { call ->
        val signedIn = call.bearerUserId(backend)
        mapOf("hasConsumerIdentity" to backend.table("clientProfiles").any {
            it.get("siteId").asString == call.path["siteId"] && it.get("identityUserId").asString == signedIn
        })
    }

    backend.route("GET", "/sites/{siteId}/liability-waiver") { call ->
        backend.table("liabilityWaivers").firstOrNull { it.get("siteId").asString == call.path["siteId"] }
            ?: throw StubBackend.HttpError(404, "no waiver for site ${call.path["siteId"]}")
    }

    // The legacy location service's waiver upload: the signature is a base64 PNG for one client and waiver.
    backend.route("POST", "/location/liabilitywaiver") { call ->
        val sent = call.body?.asJsonObject ?: throw StubBackend.HttpError(400, "no signature sent")
        val waiverId = sent.get("waiverId")?.asString
        if (backend.table("liabilityWaivers").none { it.get("waiverId").asString == waiverId }) throw StubBackend.HttpError(404, "no waiver $waiverId")
        if (sent.get("signature")?.asString.isNullOrEmpty()) throw StubBackend.HttpError(400, "no signature sent")
        val signed = JsonObject().apply {
            addProperty("waiverId", waiverId)
            addProperty("clientId", sent.get("clientId").asString)
            addProperty("signature", sent.get("signature").asString)
        }
        backend.data.getAsJsonArray("signedWaivers").add(signed)
        backend.table("clientProfiles").filter { it.get("clientId").asString == signed.get("clientId").asString }
            .forEach { it.addProperty("liabilityRelease", true) }
        mapOf("waiverId" to waiverId, "clientId" to signed.get("clientId").asString)
    }
}
