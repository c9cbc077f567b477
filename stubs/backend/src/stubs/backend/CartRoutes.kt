// Stand-in for the cart service: carts with their lines, promo codes, gift cards, payment methods and checkout.
package stubs.backend

import com.google.gson.JsonObject
import kotlin.math.min
import kotlin.math.roundToLong

private class StubCart(val id: String, val location: JsonObject) {
    var status = "Active"
    var challengeUrl: String? = null
    var challengePassed = false
    val items = mutableListOf<MutableMap<String, Any?>>()
    val bookedWith = linkedMapOf<String, String>() // service line -> pricing-option line paying for it
    val promoCodes = mutableListOf<JsonObject>()
    val giftCards = mutableListOf<JsonObject>()
    val selections = mutableListOf<Map<String, String>>()
}

private class StubTotals(val subTotal: Double, val discount: Double, val tax: Double, val total: Double,
                         val sources: List<Map<String, Any>>, val due: Double)

private fun round2(value: Double) = (value * 100).roundToLong() / 100.0

fun cartRoutes(backend: StubBackend) {
    val carts = mutableMapOf<String, StubCart>()
    var nextId = 1
    fun newId(prefix: String) = "$prefix-${nextId++}"
    fun byId(table: String, id: String?) = backend.table(table).firstOrNull { it.get("id").asString == id }
    fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
    fun StubBackend.Call.json() = body?.asJsonObject ?: throw StubBackend.HttpError(400, "MissingBody")
    fun StubBackend.Call.cart(): StubCart = carts[path["cartId"]] ?: throw StubBackend.HttpError(404, "CartNotFound")
    fun StubBackend.Call.activeCart() = cart().also { if (it.status != "Active") throw StubBackend.HttpError(400, "CartNotActive") }
    fun StubCart.line(id: String?) = items.firstOrNull { it["cartItemId"] == id } ?: throw StubBackend.HttpError(404, "CartItemNotFound")

    fun totals(cart: StubCart): StubTotals {
        val subTotal = cart.items.sumOf { item ->
            if (item["cartItemId"] in cart.bookedWith) 0.0 else (item["price"] as Double) * (item["quantity"] as Int)
        }
        val discount = round2(min(subTotal, cart.promoCodes.sumOf { promo ->
            promo.get("percent")?.let { subTotal * it.asDouble / 100 } ?: promo.get("amount").asDouble
        }))
        val tax = round2((subTotal - discount) * backend.data.get("cartTaxRate").asDouble)
        val total = round2(subTotal - discount + tax)
        var due = total
        val sources = mutableListOf<Map<String, Any>>()
        cart.giftCards.forEach { card ->
            val amount = min(card.get("balance").asDouble, due).also { due = round2(due - it) }
            sources += mapOf("paymentSourceId" to card.str("id")!!, "paymentSourceType" to "GiftCard", "amount" to amount)
        }
        cart.selections.forEach { selection ->
            val method = byId("cartClientPaymentMethods", selection["paymentMethodId"])!!
            val balance = method.getAsJsonObject("accountDetail")?.get("balance")?.asDouble
            val amount = (if (balance != null) min(balance, due) else due).also { due = round2(due - it) }
            sources += mapOf("paymentSourceId" to selection["paymentMethodId"]!!, "paymentSourceType" to "PaymentMethod", "amount" to amount)
        }
        return StubTotals(round2(subTotal), discount, tax, total, sources, due)
    }

    // A completed checkout is kept as a sale: its lines, codes, gift cards, payment sources and totals.
    fun recordSale(cart: StubCart) {
        val t = totals(cart)
        backend.data.getAsJsonArray("cartSales").add(backend.gson.toJsonTree(mapOf(
            "cartId" to cart.id, "items" to cart.items.map { it["pricingOptionId"] ?: it["serviceId"] },
            "promoCodes" to cart.promoCodes.map { it.str("code") }, "giftCards" to cart.giftCards.map { it.str("id") },
            "paymentSources" to t.sources, "total" to t.total)))
    }

    fun render(cart: StubCart): Map<String, Any?> {
        val t = totals(cart)
        val discounts = cart.promoCodes.map { promo ->
            mapOf("id" to "discount-" + promo.str("code"), "code" to promo.str("code"), "name" to promo.str("name"), "type" to "PromoCode")
        }
        return mapOf(
            "id" to cart.id, "status" to cart.status, "challengeUrl" to cart.challengeUrl,
            "items" to cart.items,
            "purchaseItems" to cart.bookedWith.map { (service, option) -> mapOf("id" to option, "serviceCartId" to service) },
            "discounts" to discounts,
            "giftCards" to cart.giftCards.map { mapOf("id" to it.str("id"), "code" to it.str("code"), "amount" to it.get("balance").asDouble) },
            "selectedPaymentMethods" to cart.selections,
            "bookingResults" to emptyList<Any>(),
            "totals" to mapOf(
                "subTotal" to t.subTotal, "discountTotal" to t.discount, "taxTotal" to t.tax, "totalAmount" to t.total,
                "totalDetails" to mapOf("paymentSourceDetails" to t.sources, "discounts" to discounts),
            ),
            "referenceDetails" to mapOf(
                "businessLocation" to cart.location,
                "clientPaymentMethods" to backend.table("cartClientPaymentMethods"),
                "acceptedPaymentMethods" to backend.table("cartAcceptedPaymentMethods"),
                "referencedPricingOptions" to backend.table("cartPricingOptions").filter { option ->
                    cart.items.any { it["pricingOptionId"] == option.str("id") } || option.str("id") in offeredPricingOptionIds(backend, cart.items)
                },
                "serviceReferences" to backend.table("cartServices").filter { service -> cart.items.any { it["serviceId"] == service.str("id") } },
            ) + appointmentReferences(backend, cart.items),
        )
    }

    backend.route("POST", "/consplat/businesses/{businessId}/standard-ids") { call ->
        val request = call.json()
        backend.table("cartStandardIds").firstOrNull {
            it.str("businessId") == call.path["businessId"] && it.str("sourceKey") == request.str("sourceKey") &&
                it.str("sourceId") == request.str("sourceId")
        }?.let { mapOf("sourceKey" to it.str("sourceKey"), "sourceId" to it.str("sourceId"), "standardId" to it.str("standardId")) }
            ?: throw StubBackend.HttpError(400, "UnknownSourceId")
    }
    backend.route("POST", "/consplat/carts") { call ->
        val location = byId("cartLocations", call.json().str("locationId")) ?: throw StubBackend.HttpError(400, "InvalidLocation")
        val cart = StubCart(newId("cart"), location)
        carts[cart.id] = cart
        render(cart)
    }
    backend.route("GET", "/consplat/carts/{cartId}") { call -> render(call.cart()) }
    backend.route("DELETE", "/consplat/carts/{cartId}") { call ->
        val cart = call.cart()
        carts.remove(cart.id)
        cart.status = "Abandoned"
        render(cart)
    }
    backend.route("POST", "/consplat/carts/{cartId}/items") { call ->
        val cart = call.activeCart()
        val request = call.json()
        val id = newId("citem")
        cart.items += when {
            request.has("pricingOptionId") -> {
                val option = byId("cartPricingOptions", request.str("pricingOptionId")) ?: throw StubBackend.HttpError(400, "InvalidPricingOption")
                mutableMapOf("cartItemId" to id, "itemType" to "PricingOption", "pricingOptionId" to option.str("id"),
                    "quantity" to request.get("quantity").asInt, "price" to option.get("price").asDouble)
            }
            request.has("appointmentServiceId") -> {
                val service = byId("cartServices", request.str("appointmentServiceId")) ?: throw StubBackend.HttpError(400, "InvalidService")
                mutableMapOf("cartItemId" to id, "itemType" to "AppointmentService", "serviceId" to service.str("id"),
                    "staffId" to request.str("staffSpecificationId"), "startDateTime" to request.str("startDateTime"),
                    "notes" to request.str("notes"), "quantity" to 1, "price" to service.get("price").asDouble)
            }
            request.has("classInstanceId") -> {
                val instance = byId("cartClassInstances", request.str("classInstanceId")) ?: throw StubBackend.HttpError(400, "InvalidClassInstance")
                mutableMapOf("cartItemId" to id, "itemType" to "ClassInstance", "serviceId" to instance.str("id"),
                    "quantity" to 1, "price" to instance.get("price").asDouble)
            }
            else -> throw StubBackend.HttpError(400, "UnknownItem")
        }
        render(cart)
    }
    backend.route("PUT", "/consplat/carts/{cartId}/items/{itemId}") { call ->
        val cart = call.activeCart()
        val request = call.json()
        val line = cart.line(call.path["itemId"])
        if (line["itemType"] != "AppointmentService") throw StubBackend.HttpError(400, "NotAnAppointment")
        byId("cartServices", request.str("appointmentServiceId"))?.let { line["serviceId"] = it.str("id"); line["price"] = it.get("price").asDouble }
            ?: throw StubBackend.HttpError(400, "InvalidService")
        line["staffId"] = request.str("staffSpecificationId")
        line["startDateTime"] = request.str("startDateTime")
        line["notes"] = request.str("notes")
        render(cart)
    }
    backend.route("DELETE", "/consplat/carts/{cartId}/items/{itemId}") { call ->
        val cart = call.activeCart()
        val line = cart.line(call.path["itemId"])
        cart.items.remove(line)
        cart.bookedWith.entries.removeAll { it.key == line["cartItemId"] || it.value == line["cartItemId"] }
        render(cart)
    }
    backend.route("POST", "/consplat/carts/{cartId}/items/{itemId}/book-with") { call ->
        val cart = call.activeCart()
        val service = cart.line(call.path["itemId"])
        val payWith = call.json().str("pricingOptionCartItemId")
        // An appointment may be paid with one of the client's passes instead of an option line.
        val pass = appointmentPass(backend, payWith)
        val option = if (pass != null) null else cart.line(payWith)
        if (service["itemType"] == "PricingOption" || (pass == null && option!!["itemType"] != "PricingOption")) throw StubBackend.HttpError(400, "InvalidBookWith")
        cart.bookedWith[service["cartItemId"] as String] = payWith!!
        render(cart)
    }
    backend.route("POST", "/consplat/carts/{cartId}/discounts") { call ->
        val cart = call.activeCart()
        val code = call.json().str("code")
        val promo = backend.table("cartPromoCodes").firstOrNull { it.str("code").equals(code, ignoreCase = true) }
            ?: throw StubBackend.HttpError(400, "InvalidCartDiscount")
        if (cart.promoCodes.none { it.str("code") == promo.str("code") }) cart.promoCodes += promo
        render(cart)
    }
    backend.route("DELETE", "/consplat/carts/{cartId}/discounts/{code}") { call ->
        val cart = call.activeCart()
        if (!cart.promoCodes.removeAll { it.str("code").equals(call.path["code"], ignoreCase = true) }) throw StubBackend.HttpError(404, "DiscountNotFound")
        render(cart)
    }
    backend.route("POST", "/consplat/carts/{cartId}/gift-cards") { call ->
        val cart = call.activeCart()
        val code = call.json().str("code")
        val card = backend.table("cartGiftCards").firstOrNull { it.str("code") == code } ?: throw StubBackend.HttpError(400, "InvalidGiftCard")
        if (cart.giftCards.none { it.str("id") == card.str("id") }) cart.giftCards += card
        render(cart)
    }
    backend.route("DELETE", "/consplat/carts/{cartId}/gift-cards/{id}") { call ->
        val cart = call.activeCart()
        if (!cart.giftCards.removeAll { it.str("id") == call.path["id"] }) throw StubBackend.HttpError(404, "GiftCardNotFound")
        render(cart)
    }
    backend.route("POST", "/consplat/carts/{cartId}/payment-methods") { call ->
        val cart = call.activeCart()
        val method = byId("cartClientPaymentMethods", call.json().str("paymentMethodId")) ?: throw StubBackend.HttpError(400, "InvalidPaymentMethod")
        cart.selections += mapOf("id" to newId("sel"), "paymentMethodId" to method.str("id")!!)
        render(cart)
    }
    backend.route("DELETE", "/consplat/carts/{cartId}/payment-methods/{id}") { call ->
        val cart = call.activeCart()
        if (!cart.selections.removeAll { it["id"] == call.path["id"] }) throw StubBackend.HttpError(404, "PaymentMethodNotFound")
        render(cart)
    }
    backend.route("POST", "/consplat/carts/{cartId}/checkout") { call ->
        val cart = call.activeCart()
        call.json().str("clientCartId") ?: throw StubBackend.HttpError(400, "MissingClientCartId")
        if (cart.items.isEmpty()) throw StubBackend.HttpError(400, "EmptyCart")
        // A location that books now and takes payment later checks out what is still due.
        if (totals(cart).due > 0 && cart.location.str("appointmentBookingConfiguration") != "BookNowPayLater") throw StubBackend.HttpError(400, "PaymentRequired")
        cart.status = "ProcessingPurchases"
        render(cart)
    }
    backend.route("POST", "/consplat/carts/{cartId}/checkout/resume") { call ->
        val cart = call.cart()
        if (cart.status != "AuthorizationChallenged") throw StubBackend.HttpError(400, "NoChallengePending")
        cart.challengePassed = true
        cart.challengeUrl = null
        cart.status = "ProcessingPurchases"
        render(cart)
    }
    // Each status read moves a checkout one step on: purchases (or a card's challenge), then bookings, then complete.
    backend.route("GET", "/consplat/carts/{cartId}/checkout/status") { call ->
        val cart = call.cart()
        cart.status = when (cart.status) {
            "ProcessingPurchases" -> {
                val challenged = !cart.challengePassed && cart.selections.any {
                    byId("cartClientPaymentMethods", it["paymentMethodId"])?.get("requiresChallenge")?.asBoolean == true
                }
                if (challenged) cart.challengeUrl = backend.baseUrl + "consplat/challenges/" + cart.id
                if (challenged) "AuthorizationChallenged" else "ProcessingBookings"
            }
            "ProcessingBookings" -> "ProcessingComplete".also { recordSale(cart); recordCartAppointments(backend, cart.id, cart.items) }
            else -> cart.status
        }
        render(cart)
    }
}
