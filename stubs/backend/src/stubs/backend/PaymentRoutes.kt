// Stand-in for the payment service: storing a client's new card, the bank's 3-D Secure challenge page, and cancelling a third-party payment.
package stubs.backend

import com.google.gson.JsonObject
import java.time.YearMonth

private fun luhn(number: String) = number.reversed().mapIndexed { i, c ->
    val d = c - '0'
    if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
}.sum() % 10 == 0

private fun brandOf(number: String) = when {
    number.startsWith("4") -> "Visa"
    number.take(2).toInt() in 51..55 || number.take(4).toInt() in 2221..2720 -> "Mastercard"
    number.startsWith("34") || number.startsWith("37") -> "Amex"
    number.startsWith("6011") || number.startsWith("65") -> "Discover"
    else -> null
}

fun paymentRoutes(backend: StubBackend) {
    val methods = backend.data.getAsJsonArray("cartClientPaymentMethods")
    methods.addAll(backend.data.getAsJsonArray("paymentThirdPartyMethods"))
    fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    // A new card: checked as a card processor would, then kept on the client's file, where carts find it.
    backend.route("POST", "/payments/cards") { call ->
        val body = call.body?.asJsonObject ?: throw StubBackend.HttpError(400, "MissingBody")
        val number = body.str("number").orEmpty().filter { it.isDigit() }
        val brand = brandOf(number.padEnd(4, '0'))
        if (number.length !in 13..19 || !luhn(number) || brand == null) throw StubBackend.HttpError(400, "InvalidCardNumber")
        val expiration = runCatching { YearMonth.of(2000 + body.str("expiration")!!.substringAfter('/').toInt(), body.str("expiration")!!.substringBefore('/').toInt()) }
            .getOrNull() ?: throw StubBackend.HttpError(400, "InvalidExpiration")
        if (expiration.isBefore(YearMonth.now())) throw StubBackend.HttpError(400, "CardExpired")
        if (body.str("cvc").orEmpty().let { it.length !in 3..4 || !it.all(Char::isDigit) }) throw StubBackend.HttpError(400, "InvalidCvc")
        val id = "cpm-" + (methods.mapNotNull { it.asJsonObject.str("id")?.removePrefix("cpm-")?.toIntOrNull() }.maxOrNull() ?: 0).plus(1)
        val card = backend.gson.toJsonTree(mapOf(
            "id" to id, "type" to "CreditCard", "clientId" to body.str("clientId"), "holder" to body.str("name"), "postalCode" to body.str("postalCode"),
            "requiresChallenge" to backend.data.getAsJsonArray("paymentChallengeCardNumbers").any { it.asString == number },
            "details" to mapOf("type" to "CreditCard", "cardType" to brand, "brand" to brand, "lastFour" to number.takeLast(4),
                "expiration" to expiration.toString(), "isDefault" to false),
        ))
        if (body.get("isDefault")?.asBoolean == true) {
            methods.forEach { it.asJsonObject.getAsJsonObject("details")?.addProperty("isDefault", false) }
            card.asJsonObject.getAsJsonObject("details").addProperty("isDefault", true)
        }
        methods.add(card)
        card
    }

    // The bank's page for a cart's challenge: approving it is recorded, and the page sends the shopper back to the app.
    backend.route("GET", "/consplat/challenges/{cartId}") { call ->
        StubBackend.Page("<html><body><h1>Confirm your payment</h1><p>Your bank asks you to approve the purchase in cart " +
            "${call.path["cartId"]}.</p><form method=\"post\" action=\"/consplat/challenges/${call.path["cartId"]}/approve\">" +
            "<button>Approve</button></form></body></html>")
    }
    backend.route("POST", "/consplat/challenges/{cartId}/approve") { call ->
        val approvals = backend.data.getAsJsonArray("paymentChallengeApprovals")
        if (approvals.none { it.asString == call.path["cartId"] }) approvals.add(call.path["cartId"])
        StubBackend.Page("<html><body><p>Approved.</p><a href=\"bma2257://app.example/checkout/sca\">Return to the app</a></body></html>")
    }

    // A third-party payment given up by the shopper is cancelled once; its site and id are kept.
    backend.route("DELETE", "/connect/sites/{siteId}/payment-intents/{paymentIntentId}") { call ->
        val cancelled = backend.data.getAsJsonArray("paymentCancellations")
        if (cancelled.any { it.asJsonObject.str("paymentIntentId") == call.path["paymentIntentId"] }) throw StubBackend.HttpError(409, "AlreadyCancelled")
        cancelled.add(backend.gson.toJsonTree(mapOf("siteId" to call.path["siteId"], "paymentIntentId" to call.path["paymentIntentId"])))
        mapOf("cancelled" to true)
    }
}
