// Stand-in for the lists the client profile editor offers: countries, their provinces and a site's gender options.
package stubs.backend

fun profileEditorRoutes(backend: StubBackend) {
    backend.route("GET", "/geo/countries") { backend.table("countries") }

    backend.route("GET", "/geo/countries/{countryCode}/provinces") { call ->
        backend.table("provinces").filter { it.get("countryCode").asString.equals(call.path["countryCode"], ignoreCase = true) }
            .map { mapOf("id" to it.get("id").asInt, "name" to it.get("name").asString, "code" to it.get("code").asString) }
    }

    backend.route("GET", "/sites/{siteId}/gender-options") { call ->
        val country = call.query["country"] ?: throw StubBackend.HttpError(400, "country is required")
        backend.table("genderOptions").filter {
            it.get("siteId").asString == call.path["siteId"] && it.get("country").asString.equals(country, ignoreCase = true)
        }.map { mapOf("id" to it.get("id").asInt, "name" to it.get("name").asString, "code" to it.get("code").asString, "description" to it.get("description").asString) }
    }
}
