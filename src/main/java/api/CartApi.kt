package api

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.android.volley.toolbox.StringRequest
import com.android.volley.ExecutorDelivery
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import com.weldaza.fma.core.data.remote.BackendSettings
import java.math.BigDecimal
import java.util.concurrent.Executor

/** A refused cart call: the server's error code (e.g. InvalidCartDiscount) and the HTTP status. */
class CartApiError(val code: String?, val status: Int?, cause: Throwable? = null) : Exception(code, cause)

/** The point-of-sale cart API (Volley): a client's cart at a site, its lines, promo codes and payments, and checkout. */
object CartApi {
    private val gson = Gson()

    // Answers are handed over on the network thread, so suspending callers need no main looper.
    private val queue: RequestQueue by lazy {
        RequestQueue(NoCache(), BasicNetwork(HurlStack()), 2, ExecutorDelivery(Executor { it.run() })).apply { start() }
    }

    private fun <T> send(method: Int, path: String, body: Map<String, Any?>?, parse: (String) -> T, success: (T) -> Unit, failure: (Exception) -> Unit) {
        val request = object : StringRequest(method, BackendSettings.baseUrl + path, { text ->
            runCatching { parse(text) }.fold(success) { failure(CartApiError("InvalidResponse", null, it)) }
        }, { error: VolleyError ->
            val code = error.networkResponse?.data?.let { runCatching { gson.fromJson(String(it), JsonObject::class.java).get("error").asString }.getOrNull() }
            failure(CartApiError(code ?: "Network", error.networkResponse?.statusCode, error))
        }) {
            override fun getBodyContentType() = "application/json"
            override fun getBody(): ByteArray? = body?.let { gson.toJson(it).toByteArray() }
        }
        queue.add(request.setShouldCache(false))
    }

    private fun cart(method: Int, path: String, body: Map<String, Any?>?, success: (Cart) -> Unit, failure: (Exception) -> Unit) =
        send(method, path, body, { gson.fromJson(it, Cart::class.java) }, success, failure)

    /** The client's current cart at the site. */
    fun requestCart(siteId: Int, success: (Cart) -> Unit, failure: (Exception) -> Unit, userId: String?) =
        cart(Request.Method.GET, "connect/sites/$siteId/clients/$userId/cart", null, success, failure)

    /** A new cart for the client at the site's location [locationId] (whose service fees it carries), holding the catalog item or the package. */
    fun createCart(siteId: Int, locationId: Int?, userId: String?, catalogItemId: Long?, packageId: Long?, sessionTypeId: Long?, success: (Cart) -> Unit, failure: (Exception) -> Unit) =
        cart(Request.Method.POST, "connect/sites/$siteId/clients/$userId/cart", mapOf("locationId" to locationId, "catalogItemId" to catalogItemId, "packageId" to packageId, "sessionTypeId" to sessionTypeId), success, failure)

    fun getCart(cartId: String, success: (Cart) -> Unit, failure: (Exception) -> Unit) =
        cart(Request.Method.GET, "connect/carts/$cartId", null, success, failure)

    fun deleteCart(cartId: String, success: (Cart) -> Unit, failure: (Exception) -> Unit) =
        cart(Request.Method.DELETE, "connect/carts/$cartId", null, success, failure)

    fun addItem(cartId: String, catalogItemId: String, quantity: Int, success: (Cart) -> Unit, failure: (Exception) -> Unit) =
        cart(Request.Method.POST, "connect/carts/$cartId/items", mapOf("catalogItemId" to catalogItemId, "quantity" to quantity), success, failure)

    fun removeItem(cartId: String, itemId: String, success: (Cart) -> Unit, failure: (Exception) -> Unit) =
        cart(Request.Method.DELETE, "connect/carts/$cartId/items/$itemId", null, success, failure)

    fun addPromoCode(cartId: String, code: String, success: (Cart) -> Unit, failure: (Exception) -> Unit) =
        cart(Request.Method.POST, "connect/carts/$cartId/promo-codes", mapOf("code" to code), success, failure)

    fun removePromoCode(cartId: String, code: String, success: (Cart) -> Unit, failure: (Exception) -> Unit) =
        cart(Request.Method.DELETE, "connect/carts/$cartId/promo-codes/$code", null, success, failure)

    /** Pays with method type [paymentMethodId]: the card on file [cardId], or the gift card [giftCardCode]; [amount] caps it. */
    fun addPayment(cartId: String, paymentMethodId: String, cardId: String?, giftCardCode: String?, amount: BigDecimal?, success: (Cart) -> Unit, failure: (Exception) -> Unit) =
        cart(Request.Method.POST, "connect/carts/$cartId/payments",
            mapOf("paymentMethodId" to paymentMethodId, "cardId" to cardId, "giftCardCode" to giftCardCode, "amount" to amount), success, failure)

    fun updatePayment(cartId: String, paymentId: String, amount: BigDecimal?, success: (Cart) -> Unit, failure: (Exception) -> Unit) =
        cart(Request.Method.PUT, "connect/carts/$cartId/payments/$paymentId", mapOf("amount" to amount), success, failure)

    fun removePayment(cartId: String, paymentId: String, success: (Cart) -> Unit, failure: (Exception) -> Unit) =
        cart(Request.Method.DELETE, "connect/carts/$cartId/payments/$paymentId", null, success, failure)

    /** Places the order; the answer holds the sale's id, or the bank's page ("challengeUrl") when a card needs approval first. */
    fun checkout(cartId: String, success: (JsonObject) -> Unit, failure: (Exception) -> Unit) =
        send(Request.Method.POST, "connect/carts/$cartId/checkout", emptyMap(), { gson.fromJson(it, JsonObject::class.java) }, success, failure)

    /** A gift card at the site: its balance, and whether the site takes it. */
    fun lookupGiftCard(siteId: Int, code: String, success: (JsonObject) -> Unit, failure: (Exception) -> Unit) =
        send(Request.Method.GET, "connect/sites/$siteId/gift-cards/$code", null, { gson.fromJson(it, JsonObject::class.java) }, success, failure)

    /** Drops a third-party payment the client walked away from. */
    fun cancelPayment(siteId: Int, paymentIntentId: String, success: (Boolean) -> Unit, failure: (Exception) -> Unit) =
        send(Request.Method.DELETE, "connect/sites/$siteId/payment-intents/$paymentIntentId", null, { true }, success, failure)
}
