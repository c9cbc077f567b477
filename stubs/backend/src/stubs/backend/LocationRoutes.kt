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
        val contact = listOf("address", "address2", "phone", "email", "website", "latitude", "longitude", "comments", "countryCode")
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

    // Places: the seeded places by their ids, and each gym's street address as "gym-<id>" (its city and country
    // as the second line), as an address search would find them.
    data class Place(val id: String, val name: String, val secondary: String, val at: JsonObject)
    fun places() = backend.table("places").map { Place(it.get("placeId").asString, it.get("name").asString, it.get("region").asString, it) } +
        backend.table("gyms").map { Place("gym-" + it.get("id").asInt, it.get("address").asString, it.get("city").asString + ", " + it.get("country").asString, it) }

    backend.route("GET", "/places/autocomplete") { call ->
        val input = call.query["input"].orEmpty().trim()
        if (input.isEmpty()) emptyList() else places().filter {
            it.name.contains(input, ignoreCase = true) || it.secondary.contains(input, ignoreCase = true)
        }.map { mapOf("placeId" to it.id, "primaryText" to it.name, "secondaryText" to it.secondary) }
    }

    backend.route("GET", "/places/{placeId}") { call ->
        val p = places().firstOrNull { it.id == call.path.getValue("placeId") }
            ?: throw StubBackend.HttpError(404, "no place ${call.path["placeId"]}")
        mapOf("placeId" to p.id, "name" to p.name, "latitude" to p.at.get("latitude"), "longitude" to p.at.get("longitude"))
    }
}
