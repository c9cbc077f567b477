// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.connect.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mindbodyonline.android.api.sales.model.payments.PaymentConfiguration
import com.mindbodyonline.android.api.sales.model.payments.CartPaymentItem
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import com.weldaza.fma.R
import com.weldaza.fma.core.data.remote.BackendSettings
import java.net.URL
import java.text.NumberFormat
import kotlin.concurrent.thread

object POSPaymentUtils {
    fun getCurrencyFormat(): NumberFormat = NumberFormat.getCurrencyInstance()

    fun getCurrencyFormatter(): NumberFormat = getCurrencyFormat()

    fun isGiftCardSupported(method: PaymentMethod): Boolean = method.isGiftCard

    /** The message for a failed payment, when one is known. */
    fun getErrorMessageRes(exception: Throwable): Int? = when (exception.message) {
        "InvalidCartDiscount" -> R.string.promo_code_invalid
        "InvalidGiftCard" -> R.string.esCouldNotAddGiftcardTry
        "PaymentDeclined" -> R.string.payment_declined
        else -> null
    }

    /** Fetches the site's payment configuration; the callbacks run on the main thread. */
    fun getPaymentConfiguration(siteId: Int, success: (PaymentConfiguration) -> Unit, failure: (Exception) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        thread {
            try {
                val json = Gson().fromJson(URL("${BackendSettings.baseUrl}sales/sites/$siteId/payment-configuration").readText(), JsonObject::class.java)
                val methods = json.getAsJsonArray("paymentMethods").map { it.asJsonObject }.map {
                    PaymentMethod(it.get("id").asInt, it.get("name").asString, it.get("type").asString, it.get("balance")?.asBigDecimal, cardLastFour = it.get("cardLastFour")?.asString)
                }
                val config = PaymentConfiguration(methods.toMutableList(), json.get("taxInclusivePricing").asBoolean)
                main.post { success(config) }
            } catch (e: Exception) {
                main.post { failure(e) }
            }
        }
    }

    /** The method in [methods] that [payment] was made with: same type and, for a card, the same card. */
    fun findPaymentMethod(methods: Map<PaymentMethod, *>, payment: CartPaymentItem): PaymentMethod? = methods.keys.firstOrNull {
        it.paymentMethodTypeId == payment.paymentMethod.paymentMethodTypeId && it.uniqueIdentifier == payment.paymentMethod.uniqueIdentifier
    }

    fun getFirstCartItem(cart: Cart): Cart.CartItem? = cart.items.firstOrNull()

    fun isPackagePurchase(cart: Cart): Boolean = cart.packages.isNotEmpty()

    fun getCartDiscountItem(cart: Cart): Cart.CartDiscountItem? = cart.discountItems.firstOrNull()

    /** A card's brand, the first word of its name ("Visa 4242"). */
    fun getCardType(method: PaymentMethod): String = method.name.substringBefore(' ')

    fun getCardIconResId(cardType: String, context: Context): Int = when (cardType) {
        "AmericanExpress" -> R.drawable.ic_amex
        "Discover" -> R.drawable.ic_discover
        "MasterCard", "Mastercard" -> R.drawable.ic_mastercard
        else -> R.drawable.ic_visa
    }

    /** The currency format, under the name the release build gives it. */
    fun Y(): NumberFormat = getCurrencyFormat()
}
