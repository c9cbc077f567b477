// Stand-in for the schedule-tab service (a site's Book tabs) and the point-of-sale gateway's service categories.
package stubs.backend

fun tabsRoutes(backend: StubBackend) {
    backend.route("GET", "/subscriber/sites/{siteId}/tabs") { call ->
        val siteId = call.path.getValue("siteId").toLong()
        val includeInactive = call.query["includeInactive"].toBoolean()
        val tabs = backend.table("subscriberTabs")
            .filter { it.get("siteId").asLong == siteId && (includeInactive || it.get("active").asBoolean) }
        mapOf("tabs" to tabs.map { tab -> tab.deepCopy().apply { remove("siteId"); remove("active") } })
    }

    backend.route("GET", "/pos/sites/{siteId}/service-categories") { call ->
        val siteId = call.path.getValue("siteId").toLong()
        val categories = backend.table("storeCategories").filter { it.get("siteId").asLong == siteId }
        val options = backend.table("storePricingOptions").filter { it.get("siteId").asLong == siteId }
        mapOf(
            "categories" to categories.map { it.deepCopy().apply { remove("siteId") } },
            "hasAutoPays" to options.any { it.get("isAutoPay").asBoolean },
        )
    }
}
