// Stand-in for the gyms API: an owner's gym list, one gym's info, and the app's check-user call with the owner's settings;
// and for the Places server: predictions and place look-ups over the seeded places and the gyms.
package stubs.backend

import com.google.gson.JsonObject

fun locationRoutes(backend: StubBackend) {
    fun gym(id: Int): JsonObject = backend.table("gyms").firstOrNull { it.get("id").asInt == id }
        ?: throw StubBackend.HttpError(404, "no gym $id")

    backend.route("GET", "/wap/owners/{ownerId}/gyms") { call ->
        val ownerId = call.pathInt("ownerId")
        backend.table("gyms").filter { it.get("ownerId").asInt == ownerId }.map { g ->
            mapOf("gym" to listOf("id", "name", "address", "city", "state", "country", "siteId", "locationId", "latitude", "longitude")
                .associateWith { g.get(it) })
        }
    }

    backend.route("GET", "/wap/gyms/{id}") { call ->
        val g = gym(call.pathInt("id"))
        val contact = listOf("address", "address2", "phone", "email", "website", "latitude", "longitude", "comments")
            .associateWith { g.get(it) } + g.getAsJsonObject("hours").entrySet().associate { it.key to it.value } +
            mapOf("title" to g.get("name"), "extraLinks" to g.get("links"), "siteId" to g.get("siteId").asString)
        mapOf(
            "siteId" to g.get("siteId"),
            "siteLocationId" to g.get("locationId"),
            "contacts" to mapOf("contact" to contact),
            "settings" to g.get("settings"),
            "liveEdit" to g.get("liveEdit"),
            "promoGroups" to g.get("promoGroups"),
        )
    }

    backend.route("GET", "/wap/owners/{ownerId}/check-user") { call ->
        val ownerId = call.pathInt("ownerId")
        val owner = backend.table("wapOwners").firstOrNull { it.get("ownerId").asInt == ownerId }
            ?: throw StubBackend.HttpError(404, "no owner $ownerId")
        val versionNumber = call.query["versionNumber"]?.toLongOrNull() ?: 0
        mapOf(
            "enabled" to owner.get("enabled"),
            "versionState" to when {
                versionNumber < owner.get("minimumVersionNumber").asLong -> "obsolete"
                versionNumber < owner.get("currentVersionNumber").asLong -> "deprecated"
                else -> "active"
            },
            "settings" to owner.get("settings"),
        )
    }

    // Places: a gym answers as "gym-<id>" (its name, its address and city), a seeded place by its own id.
    fun places() = backend.table("places").map { Triple(it.get("placeId").asString, it, it.get("region").asString) } +
        backend.table("gyms").map { Triple("gym-" + it.get("id").asInt, it, it.get("address").asString + ", " + it.get("city").asString) }

    backend.route("GET", "/places/autocomplete") { call ->
        val input = call.query["input"].orEmpty().trim()
        if (input.isEmpty()) emptyList() else places().filter { (_, p, secondary) ->
            p.get("name").asString.contains(input, ignoreCase = true) || secondary.contains(input, ignoreCase = true)
        }.map { (id, p, secondary) -> mapOf("placeId" to id, "primaryText" to p.get("name").asString, "secondaryText" to secondary) }
    }

    backend.route("GET", "/places/{placeId}") { call ->
        val (id, p) = places().firstOrNull { it.first == call.path.getValue("placeId") }
            ?: throw StubBackend.HttpError(404, "no place ${call.path["placeId"]}")
        mapOf("placeId" to id, "name" to p.get("name").asString, "latitude" to p.get("latitude"), "longitude" to p.get("longitude"))
    }
}
