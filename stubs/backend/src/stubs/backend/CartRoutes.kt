// Stand-in for the cart service and the point-of-sale cart: carts with their lines, promo codes, gift cards, payment methods and checkout.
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
    /** Books now and takes no payment: what it holds is paid at the desk, and no credit is used. */
    val paysLater get() = location.str("appointmentBookingConfiguration") == "BookNowPayLater" && selections.isEmpty() && giftCards.isEmpty()
}

private class StubTotals(val subTotal: Double, val discount: Double, val tax: Double, val fee: Double, val total: Double,
                         val sources: List<Map<String, Any>>, val due: Double)

private fun round2(value: Double) = (value * 100).roundToLong() / 100.0

/** The service fees of a cart's [location], charged on a cart with lines, untaxed. */
private fun serviceFee(location: JsonObject?, hasLines: Boolean) =
    if (hasLines) round2(location?.getAsJsonArray("serviceFees")?.sumOf { it.asJsonObject.get("amount").asDouble } ?: 0.0) else 0.0

private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

/** The seed's standard id of business [businessId]'s [sourceKey] [sourceId], if it has one. */
private fun standardIdOf(backend: StubBackend, businessId: String?, sourceKey: String?, sourceId: String?) = backend.table("cartStandardIds")
    .firstOrNull { it.str("businessId") == businessId && it.str("sourceKey") == sourceKey && it.str("sourceId") == sourceId }

fun cartRoutes(backend: StubBackend) {
    val carts = mutableMapOf<String, StubCart>()
    var nextId = 1
    fun newId(prefix: String) = "$prefix-${nextId++}"
    fun byId(table: String, id: String?) = backend.table(table).firstOrNull { it.get("id").asString == id }
    fun StubBackend.Call.json() = body?.asJsonObject ?: throw StubBackend.HttpError(400, "MissingBody")
    fun StubBackend.Call.cart(): StubCart = carts[path["cartId"]] ?: throw StubBackend.HttpError(404, "CartNotFound")
    fun StubBackend.Call.activeCart() = cart().also { if (it.status != "Active") throw StubBackend.HttpError(400, "CartNotActive") }
    /** The payment methods that [t] charges more than nothing. */
    fun chargedMethods(t: StubTotals) = t.sources.filter { it["amount"] as Double > 0 }.mapNotNull { byId("cartClientPaymentMethods", it["paymentSourceId"] as String) }
    fun StubCart.line(id: String?) = items.firstOrNull { it["cartItemId"] == id } ?: throw StubBackend.HttpError(404, "CartItemNotFound")

    fun totals(cart: StubCart): StubTotals {
        val subTotal = cart.items.sumOf { item ->
            // A line paid with an option, a pass or (paying now) the client's credit for its service costs nothing itself.
            if (item["cartItemId"] in cart.bookedWith || appointmentCreditFor(backend, item, cart.bookedWith, cart.paysLater) != null) 0.0 else (item["price"] as Double) * (item["quantity"] as Int)
        }
        val discount = round2(min(subTotal, cart.promoCodes.sumOf { promo ->
            promo.get("percent")?.let { subTotal * it.asDouble / 100 } ?: promo.get("amount").asDouble
        }))
        val tax = round2((subTotal - discount) * backend.data.get("cartTaxRate").asDouble)
        val fee = serviceFee(cart.location, cart.items.isNotEmpty())
        val total = round2(subTotal - discount + tax + fee)
        var due = total
        val sources = mutableListOf<Map<String, Any>>()
        fun pay(id: String, type: String, balance: Double?) {
            val amount = (if (balance != null) min(balance, due) else due).also { due = round2(due - it) }
            sources += mapOf("paymentSourceId" to id, "paymentSourceType" to type, "amount" to amount)
        }
        // Stored value pays first (account credit, then gift cards), as at the point of sale; a card takes what is left.
        fun balanceOf(selection: Map<String, String>) = byId("cartClientPaymentMethods", selection["paymentMethodId"])!!.getAsJsonObject("accountDetail")?.get("balance")?.asDouble
        val (accounts, cards) = cart.selections.partition { balanceOf(it) != null }
        accounts.forEach { pay(it["paymentMethodId"]!!, "PaymentMethod", balanceOf(it)) }
        cart.giftCards.forEach { pay(it.str("id")!!, "GiftCard", it.get("balance").asDouble) }
        cards.forEach { pay(it["paymentMethodId"]!!, "PaymentMethod", null) }
        return StubTotals(round2(subTotal), discount, tax, fee, total, sources, due)
    }

    // A completed checkout is kept as a sale: its lines, codes, gift cards, payment sources and totals. Each gift card's
    // and account's balance goes down by its share.
    fun recordSale(cart: StubCart, t: StubTotals) {
        t.sources.forEach { source ->
            val holder = if (source["paymentSourceType"] == "GiftCard") cart.giftCards.first { it.str("id") == source["paymentSourceId"] }
                else byId("cartClientPaymentMethods", source["paymentSourceId"] as String)?.getAsJsonObject("accountDetail")
            holder?.takeIf { it.has("balance") }?.addProperty("balance", round2(holder.get("balance").asDouble - source["amount"] as Double))
        }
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
                "subTotal" to t.subTotal, "discountTotal" to t.discount, "taxTotal" to t.tax, "serviceFee" to t.fee, "totalAmount" to t.total,
                "totalDetails" to mapOf("paymentSourceDetails" to t.sources, "discounts" to discounts,
                    "fees" to if (t.fee == 0.0) emptyList() else cart.location.getAsJsonArray("serviceFees")),
            ),
            "referenceDetails" to mapOf(
                "businessLocation" to cart.location,
                "clientPaymentMethods" to backend.table("cartClientPaymentMethods"),
                "acceptedPaymentMethods" to backend.table("cartAcceptedPaymentMethods"),
                "referencedPricingOptions" to backend.table("cartPricingOptions").filter { option ->
                    cart.items.any { it["pricingOptionId"] == option.str("id") } || option.str("id") in offeredPricingOptionIds(backend, cart.items) || option.str("id") in classPricingOptionIds(backend, cart.items)
                },
                "serviceReferences" to backend.table("cartServices").filter { service -> cart.items.any { it["serviceId"] == service.str("id") } },
            ) + appointmentReferences(backend, cart.items) + classReferences(backend, cart.items),
        )
    }

    backend.route("POST", "/consplat/businesses/{businessId}/standard-ids") { call ->
        val request = call.json()
        standardIdOf(backend, call.path["businessId"], request.str("sourceKey"), request.str("sourceId"))?.let { mapOf("sourceKey" to it.str("sourceKey"), "sourceId" to it.str("sourceId"), "standardId" to it.str("standardId")) }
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
        // The add-ons taken with an appointment must be offered with its service at the cart's location.
        val addOns = request.get("addons")?.takeIf { it.isJsonArray }?.asJsonArray?.map {
            appointmentAddOn(backend, request.str("appointmentServiceId"), cart.location.str("id"), it.asString)
                ?: throw StubBackend.HttpError(400, "InvalidAddOn")
        }.orEmpty()
        val id = newId("citem")
        cart.items += when {
            request.has("pricingOptionId") -> {
                // A class pass the client holds goes in as an option line that costs nothing.
                val option = byId("cartPricingOptions", request.str("pricingOptionId")) ?: classPassOption(call, backend, request.str("pricingOptionId"))
                    ?: throw StubBackend.HttpError(400, "InvalidPricingOption")
                mutableMapOf("cartItemId" to id, "itemType" to "PricingOption", "pricingOptionId" to option.str("id"),
                    "quantity" to request.get("quantity").asInt, "price" to option.get("price").asDouble)
            }
            request.has("appointmentServiceId") -> {
                val service = byId("cartServices", request.str("appointmentServiceId")) ?: throw StubBackend.HttpError(400, "InvalidService")
                mutableMapOf("cartItemId" to id, "itemType" to "AppointmentService", "serviceId" to service.str("id"),
                    "staffId" to request.str("staffSpecificationId"), "startDateTime" to request.str("startDateTime"),
                    "notes" to request.str("notes"), "quantity" to 1, "price" to service.get("price").asDouble, "identityUserId" to call.bearerUserId(backend))
            }
            request.has("classInstanceId") -> {
                val instance = byId("cartClassInstances", request.str("classInstanceId")) ?: throw StubBackend.HttpError(400, "InvalidClassInstance")
                mutableMapOf("cartItemId" to id, "itemType" to "ClassInstance", "serviceId" to instance.str("id"),
                    "quantity" to 1, "price" to instance.get("price").asDouble, "identityUserId" to call.bearerUserId(backend))
            }
            else -> throw StubBackend.HttpError(400, "UnknownItem")
        }
        addOns.forEach { addOn ->
            cart.items += mutableMapOf("cartItemId" to newId("citem"), "itemType" to "AppointmentAddOn", "serviceId" to addOn.str("id"),
                "quantity" to 1, "price" to addOn.get("price").asDouble)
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
        // A card takes the place of the card the cart held; account credit (and gift cards) stay beside it.
        if (method.str("type") == "CreditCard") cart.selections.removeAll { byId("cartClientPaymentMethods", it["paymentMethodId"])?.str("type") == "CreditCard" }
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
        val t = totals(cart)
        // A location that books now and takes payment later checks out what is still due.
        if (t.due > 0 && cart.location.str("appointmentBookingConfiguration") != "BookNowPayLater") throw StubBackend.HttpError(400, "PaymentRequired")
        val charged = chargedMethods(t)
        // A declined card stops it, as at the point of sale; so does a card of a brand the business doesn't take.
        if (charged.any { it.get("declined")?.asBoolean == true }) throw StubBackend.HttpError(400, "PaymentDeclined")
        if (charged.any { card -> card.str("type") == "CreditCard" && backend.table("cartAcceptedPaymentMethods").none { it.str("cardType") == card.getAsJsonObject("details")?.str("cardType") } })
            throw StubBackend.HttpError(400, "PaymentMethodNotAccepted")
        // So does an appointment whose time has been taken since it was carted.
        if (cartAppointmentTaken(backend, cart.location, cart.items)) throw StubBackend.HttpError(400, "SlotUnavailable")
        cart.status = "ProcessingPurchases"
        render(cart)
    }
    backend.route("POST", "/consplat/carts/{cartId}/checkout/resume") { call ->
        val cart = call.cart()
        if (cart.status != "AuthorizationChallenged") throw StubBackend.HttpError(400, "NoChallengePending")
        // Only a challenge approved on the bank's page passes; otherwise the purchase fails.
        cart.challengePassed = backend.data.getAsJsonArray("paymentChallengeApprovals").any { it.asString == cart.id }
        cart.challengeUrl = null
        cart.status = if (cart.challengePassed) "ProcessingPurchases" else "PurchaseFailed"
        render(cart)
    }
    // Each status read moves a checkout one step on: purchases (or a card's challenge), then bookings, then complete.
    backend.route("GET", "/consplat/carts/{cartId}/checkout/status") { call ->
        val cart = call.cart()
        cart.status = when (cart.status) {
            "ProcessingPurchases" -> {
                // Only a card that is charged is sent to its bank.
                val challenged = !cart.challengePassed && chargedMethods(totals(cart)).any { it.get("requiresChallenge")?.asBoolean == true }
                if (challenged) cart.challengeUrl = backend.baseUrl + "consplat/challenges/" + cart.id
                if (challenged) "AuthorizationChallenged" else "ProcessingBookings"
            }
            // What a book-now-pay-later checkout leaves due is paid at the desk, not sold here.
            "ProcessingBookings" -> "ProcessingComplete".also { totals(cart).takeIf { it.due == 0.0 }?.let { recordSale(cart, it) }; recordCartAppointments(backend, cart.id, cart.location, cart.items, cart.bookedWith, cart.paysLater); recordCartClasses(backend, cart.items, cart.bookedWith) }
            else -> cart.status
        }
        render(cart)
    }
    connectCartRoutes(backend)
}

// The point-of-sale (Connect) cart: one client's cart at a site, paid by the card on file, account credit and gift
// cards in that order of use; totals and each payment's share are worked out from the cart's state on every answer.
private class PosCart(val id: String, val siteId: String, val userId: String, val location: JsonObject?) {
    var status = "Active"
    val items = mutableListOf<JsonObject>()
    val promoCodes = mutableListOf<JsonObject>()
    val payments = mutableListOf<MutableMap<String, Any?>>()
}

fun connectCartRoutes(backend: StubBackend) {
    val carts = linkedMapOf<String, PosCart>()
    var nextId = 1
    fun StubBackend.Call.json() = body?.asJsonObject ?: JsonObject()
    fun StubBackend.Call.cart(): PosCart = carts[path["cartId"]]?.takeIf { it.status == "Active" } ?: throw StubBackend.HttpError(404, "CartNotFound")
    fun configMethods(cart: PosCart) = backend.table("paymentConfigurations").first { it.str("siteId") == cart.siteId }.getAsJsonArray("paymentMethods").map { it.asJsonObject }
    fun clientMethod(id: String?) = backend.table("cartClientPaymentMethods").firstOrNull { it.str("id") == id }
    fun catalogItem(id: String?) = backend.table("storePricingOptions").firstOrNull { it.str("id") == id } ?: throw StubBackend.HttpError(400, "InvalidCatalogItem")
    fun giftCard(code: String?) = backend.table("cartGiftCards").firstOrNull { it.str("code") == code }

    class Totals(val sub: Double, val discount: Double, val tax: Double, val fee: Double, val total: Double, val shares: Map<Any?, Double>)

    fun totals(cart: PosCart): Totals {
        val sub = round2(cart.items.sumOf { it.get("price").asDouble * it.get("quantity").asInt })
        val discount = round2(min(sub, cart.promoCodes.sumOf { promo -> promo.get("percent")?.let { sub * it.asDouble / 100 } ?: promo.get("amount").asDouble }))
        val tax = round2((sub - discount) * backend.data.get("cartTaxRate").asDouble)
        val fee = serviceFee(cart.location, cart.items.isNotEmpty())
        val total = round2(sub - discount + tax + fee)
        var due = total
        val shares = linkedMapOf<Any?, Double>()
        // Stored value first (account, then gift cards), then the card or other method takes what is left.
        listOf("Account", "GiftCard", "CreditCard", null).forEach { type ->
            cart.payments.filter { if (type == null) it["type"] !in listOf("Account", "GiftCard", "CreditCard") else it["type"] == type }.forEach { payment ->
                val available = when (payment["type"]) {
                    "Account" -> clientMethod(payment["cardId"] as String?)?.getAsJsonObject("accountDetail")?.get("balance")?.asDouble ?: 0.0
                    "GiftCard" -> giftCard(payment["giftCardCode"] as String?)?.get("balance")?.asDouble ?: 0.0
                    else -> due
                }
                val share = round2(listOfNotNull(available, due, payment["amount"] as Double?).minOrNull()!!.coerceAtLeast(0.0))
                shares[payment["id"]] = share
                due = round2(due - share)
            }
        }
        return Totals(sub, discount, tax, fee, total, shares)
    }

    fun render(cart: PosCart): Map<String, Any?> {
        val t = totals(cart)
        val discountItems: List<Map<String, Any?>> = cart.promoCodes.map { promo ->
            mapOf("id" to "disc-" + promo.str("code"), "catalogDiscountItem" to mapOf("properties" to mapOf("PromoCode" to promo.str("code"))))
        }
        val items: List<Map<String, Any?>> = cart.items.mapIndexed { index, item ->
            val discounts = if (index == 0) discountItems.map { mapOf("cartDiscountItemId" to it["id"], "amount" to t.discount) } else emptyList()
            mapOf("id" to item.str("id"), "item" to mapOf("name" to item.str("name"), "sessionCount" to 1),
                "pricing" to mapOf("netPrice" to item.get("price").asDouble, "discounts" to discounts))
        }
        val payments: List<Map<String, Any?>> = cart.payments.map { payment ->
            val method = mapOf("paymentMethodTypeId" to payment["methodTypeId"], "name" to payment["name"], "type" to payment["type"],
                "uniqueIdentifier" to payment["cardId"], "cardLastFour" to payment["lastFour"])
            mapOf("id" to payment["id"], "consumption" to mapOf("amount" to t.shares[payment["id"]]), "paymentMethod" to method)
        }
        val totals: Map<String, Any?> = mapOf("sub" to t.sub, "discount" to t.discount, "tax" to t.tax, "total" to t.total)
        return mapOf("id" to cart.id, "items" to items, "packages" to emptyList<Any>(), "discountItems" to discountItems,
            "payments" to payments, "totals" to totals, "serviceFees" to if (t.fee == 0.0) emptyList() else cart.location!!.getAsJsonArray("serviceFees").map { fee ->
                mapOf("description" to fee.asJsonObject.str("name"), "extendedDescription" to fee.asJsonObject.str("description"), "amount" to fee.asJsonObject.get("amount").asDouble, "taxes" to 0.0)
            })
    }

    /** A payment with method type [typeId]: the card on file [cardId], the gift card [code], or the site's method (e.g. the account). */
    fun payment(cart: PosCart, typeId: String?, cardId: String?, code: String?): MutableMap<String, Any?> {
        val methods = configMethods(cart)
        fun method(type: String) = methods.first { it.str("type") == type }
        val base = mutableMapOf<String, Any?>("id" to "pay-${nextId++}")
        return when {
            code != null -> {
                if (giftCard(code) == null) throw StubBackend.HttpError(400, "InvalidGiftCard")
                base + mapOf("type" to "GiftCard", "methodTypeId" to method("GiftCard").get("id").asInt, "name" to "Gift card $code", "giftCardCode" to code)
            }
            cardId != null -> {
                val card = clientMethod(cardId)?.takeIf { it.str("type") == "CreditCard" } ?: throw StubBackend.HttpError(400, "InvalidPaymentMethod")
                val details = card.getAsJsonObject("details")
                base + mapOf("type" to "CreditCard", "methodTypeId" to method("CreditCard").get("id").asInt, "cardId" to cardId,
                    "name" to details.str("brand") + " " + details.str("lastFour"), "lastFour" to details.str("lastFour"))
            }
            else -> {
                val method = methods.firstOrNull { it.str("id") == typeId } ?: throw StubBackend.HttpError(400, "InvalidPaymentMethod")
                val account = backend.table("cartClientPaymentMethods").firstOrNull { it.str("type") == "Account" }
                base + mapOf("type" to method.str("type"), "methodTypeId" to method.get("id").asInt, "name" to method.str("name"),
                    "cardId" to if (method.str("type") == "Account") account?.str("id") else null)
            }
        }.toMutableMap()
    }

    backend.route("GET", "/connect/sites/{siteId}/clients/{userId}/cart") { call ->
        render(carts.values.lastOrNull { it.siteId == call.path["siteId"] && it.userId == call.path["userId"] && it.status == "Active" }
            ?: throw StubBackend.HttpError(404, "CartNotFound"))
    }
    // An appointment type's cheapest pricing option, sold as a catalog item that pays for one appointment of the type.
    fun appointmentOption(typeId: String) = backend.table("appointmentStandardIds")
        .firstOrNull { it.str("sourceKey") == "AppointmentType" && it.str("sourceId") == typeId }
        ?.let { type -> backend.table("appointmentPricingOptions").filter { it.str("serviceId") == type.str("standardId") }.minByOrNull { it.get("price").asDouble } }
        ?.let { option -> JsonObject().apply { addProperty("id", option.str("productId")); addProperty("name", option.str("name")); addProperty("price", option.get("price").asDouble); addProperty("sessionTypeId", typeId.toInt()) } }
        ?: throw StubBackend.HttpError(400, "InvalidCatalogItem")

    // A new cart holds the item (or an option for the appointment type asked for) and is paid with the client's
    // default card on file, when it has one.
    backend.route("POST", "/connect/sites/{siteId}/clients/{userId}/cart") { call ->
        val request = call.json()
        val item = request.str("sessionTypeId")?.let { appointmentOption(it) } ?: catalogItem(request.str("catalogItemId") ?: request.str("packageId"))
        carts.values.filter { it.siteId == call.path["siteId"] && it.userId == call.path["userId"] }.forEach { it.status = "Abandoned" }
        // The cart carries the fees of the site's location it is bought at.
        val location = standardIdOf(backend, call.path["siteId"], "Location", request.str("locationId"))?.let { id -> backend.table("cartLocations").firstOrNull { it.str("id") == id.str("standardId") } }
        val cart = PosCart("pos-cart-${nextId++}", call.path["siteId"]!!, call.path["userId"]!!, location)
        cart.items += JsonObject().apply {
            addProperty("id", "pos-item-${nextId++}"); addProperty("catalogItemId", item.str("id")); addProperty("name", item.str("name"))
            addProperty("price", item.get("price").asDouble); addProperty("quantity", 1)
            item.get("sessionTypeId")?.let { add("sessionTypeId", it) }
        }
        backend.table("cartClientPaymentMethods").firstOrNull { it.str("type") == "CreditCard" && it.getAsJsonObject("details").get("isDefault").asBoolean }
            ?.let { cart.payments += payment(cart, null, it.str("id"), null) }
        carts[cart.id] = cart
        render(cart)
    }
    backend.route("GET", "/connect/carts/{cartId}") { call -> render(call.cart()) }
    backend.route("DELETE", "/connect/carts/{cartId}") { call -> call.cart().let { it.status = "Abandoned"; render(it) } }
    backend.route("POST", "/connect/carts/{cartId}/items") { call ->
        val cart = call.cart()
        val item = catalogItem(call.json().str("catalogItemId"))
        cart.items += JsonObject().apply {
            addProperty("id", "pos-item-${nextId++}"); addProperty("catalogItemId", item.str("id")); addProperty("name", item.str("name"))
            addProperty("price", item.get("price").asDouble); addProperty("quantity", call.json().get("quantity")?.asInt ?: 1)
        }
        render(cart)
    }
    backend.route("DELETE", "/connect/carts/{cartId}/items/{itemId}") { call ->
        val cart = call.cart()
        if (!cart.items.removeAll { it.str("id") == call.path["itemId"] }) throw StubBackend.HttpError(404, "CartItemNotFound")
        render(cart)
    }
    backend.route("POST", "/connect/carts/{cartId}/promo-codes") { call ->
        val cart = call.cart()
        val code = call.json().str("code")
        val promo = backend.table("cartPromoCodes").firstOrNull { it.str("code").equals(code, ignoreCase = true) } ?: throw StubBackend.HttpError(400, "InvalidCartDiscount")
        if (cart.promoCodes.none { it.str("code") == promo.str("code") }) cart.promoCodes += promo
        render(cart)
    }
    backend.route("DELETE", "/connect/carts/{cartId}/promo-codes/{code}") { call ->
        val cart = call.cart()
        if (!cart.promoCodes.removeAll { it.str("code").equals(call.path["code"], ignoreCase = true) }) throw StubBackend.HttpError(404, "DiscountNotFound")
        render(cart)
    }
    backend.route("POST", "/connect/carts/{cartId}/payments") { call ->
        val cart = call.cart()
        val request = call.json()
        val added = payment(cart, request.str("paymentMethodId"), request.str("cardId"), request.str("giftCardCode"))
        request.get("amount")?.takeUnless { it.isJsonNull }?.let { added["amount"] = it.asDouble }
        // One card or third-party method at a time: a new one replaces the one on the cart; a gift card or the account joins it.
        val stored = listOf("Account", "GiftCard")
        if (added["type"] !in stored) cart.payments.removeAll { it["type"] !in stored }
        if (cart.payments.none { it["type"] == added["type"] && it["cardId"] == added["cardId"] && it["giftCardCode"] == added["giftCardCode"] }) cart.payments += added
        render(cart)
    }
    backend.route("PUT", "/connect/carts/{cartId}/payments/{paymentId}") { call ->
        val cart = call.cart()
        val payment = cart.payments.firstOrNull { it["id"] == call.path["paymentId"] } ?: throw StubBackend.HttpError(404, "PaymentNotFound")
        payment["amount"] = call.json().get("amount")?.takeUnless { it.isJsonNull }?.asDouble
        render(cart)
    }
    backend.route("DELETE", "/connect/carts/{cartId}/payments/{paymentId}") { call ->
        val cart = call.cart()
        if (!cart.payments.removeAll { it["id"] == call.path["paymentId"] }) throw StubBackend.HttpError(404, "PaymentNotFound")
        render(cart)
    }
    // The sale: every payment's share is taken, balances go down. A declined card stops it; a card that needs the
    // bank's approval is answered with the bank's page until the cart's challenge is approved there.
    backend.route("POST", "/connect/carts/{cartId}/checkout") { call ->
        val cart = call.cart()
        if (cart.items.isEmpty()) throw StubBackend.HttpError(400, "EmptyCart")
        val t = totals(cart)
        if (t.total - t.shares.values.sum() > 0.005) throw StubBackend.HttpError(400, "PaymentRequired")
        fun charged(flag: String) = cart.payments.any { it["type"] == "CreditCard" && t.shares[it["id"]]!! > 0 && clientMethod(it["cardId"] as String?)?.get(flag)?.asBoolean == true }
        if (charged("declined")) throw StubBackend.HttpError(400, "PaymentDeclined")
        if (charged("requiresChallenge") && backend.data.getAsJsonArray("paymentChallengeApprovals").none { it.asString == cart.id }) {
            return@route mapOf("status" to "AuthorizationChallenged", "challengeUrl" to backend.baseUrl + "consplat/challenges/" + cart.id)
        }
        cart.payments.forEach { payment ->
            val share = t.shares[payment["id"]] ?: 0.0
            val holder = when (payment["type"]) {
                "Account" -> clientMethod(payment["cardId"] as String?)?.getAsJsonObject("accountDetail")
                "GiftCard" -> giftCard(payment["giftCardCode"] as String?)
                else -> null
            }
            holder?.addProperty("balance", round2(holder.get("balance").asDouble - share))
        }
        cart.status = "Completed"
        // An appointment option bought gives the client a credit for one appointment of its type.
        cart.items.mapNotNull { it.get("sessionTypeId") }.forEach { type ->
            backend.data.getAsJsonArray("appointmentCredits").add(backend.gson.toJsonTree(mapOf("identityUserId" to cart.userId, "typeId" to type.asInt, "remaining" to 1)))
        }
        val saleId = "sale-${nextId++}"
        backend.data.getAsJsonArray("cartSales").add(backend.gson.toJsonTree(mapOf(
            "saleId" to saleId, "cartId" to cart.id, "items" to cart.items.map { it.str("catalogItemId") },
            "promoCodes" to cart.promoCodes.map { it.str("code") }, "giftCards" to cart.payments.mapNotNull { it["giftCardCode"] },
            "paymentSources" to cart.payments.map { mapOf("type" to it["type"], "amount" to t.shares[it["id"]]) }, "total" to t.total)))
        mapOf("saleId" to saleId, "status" to "Completed")
    }
    backend.route("GET", "/connect/sites/{siteId}/gift-cards/{code}") { call ->
        val card = giftCard(call.path["code"]) ?: throw StubBackend.HttpError(404, "GiftCardNotFound")
        mapOf("code" to card.str("code"), "balance" to card.get("balance").asDouble, "supported" to (card.get("supported")?.asBoolean ?: true))
    }
}
