// Stand-in for the point-of-sale payment service: a site's payment configuration and the client's billing records.
package stubs.backend

fun checkoutRoutes(backend: StubBackend) {
    fun cards() = backend.table("cartClientPaymentMethods").filter { it.get("type").asString == "CreditCard" }
    backend.route("GET", "/sales/sites/{siteId}/payment-configuration") { call ->
        val site = backend.table("paymentConfigurations").firstOrNull { it.get("siteId").asString == call.path["siteId"] }
            ?: throw StubBackend.HttpError(404, "SiteNotFound")
        // The account method carries the client's account balance.
        val balance = backend.table("cartClientPaymentMethods").firstOrNull { it.get("type").asString == "Account" }?.getAsJsonObject("accountDetail")?.get("balance")
        val methods = site.getAsJsonArray("paymentMethods").map { it.asJsonObject.deepCopy().apply { if (get("type").asString == "Account" && balance != null) add("balance", balance) } }
            .flatMap { method ->
                // The card type stands once for each card on the client's file.
                if (method.get("type").asString != "CreditCard") listOf(method) else cards().map { card ->
                    val details = card.getAsJsonObject("details")
                    method.deepCopy().apply { addProperty("name", details.get("brand").asString + " " + details.get("lastFour").asString); add("cardLastFour", details.get("lastFour")) }
                }
            }
        mapOf("taxInclusivePricing" to site.get("taxInclusivePricing").asBoolean, "paymentMethods" to methods)
    }
    backend.route("GET", "/sales/billing-info") { _ ->
        cards().map { card ->
            val details = card.getAsJsonObject("details")
            mapOf("id" to card.get("id").asString, "name" to details.get("brand").asString + " " + details.get("lastFour").asString)
        }
    }
}
