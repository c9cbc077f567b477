// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.connect.utils

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mindbodyonline.android.api.sales.model.payments.PaymentConfiguration
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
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
                    PaymentMethod(it.get("id").asInt, it.get("name").asString, it.get("type").asString)
                }
                val config = PaymentConfiguration(methods.toMutableList(), json.get("taxInclusivePricing").asBoolean)
                main.post { success(config) }
            } catch (e: Exception) {
                main.post { failure(e) }
            }
        }
    }

    /** The currency format, under the name the release build gives it. */
    fun Y(): NumberFormat = getCurrencyFormat()
}
