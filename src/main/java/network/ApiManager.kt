/*
 * Exposes one lazily created ApiManager through getInstance. Its billing service runs the GET and
 * the JSON parsing on a new thread for each call. It then posts either the items or the exception
 * to the main looper, so exactly one callback runs there.
 */
package network

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.mindbodyonline.android.api.sales.model.payments.BillingInfoItem
import com.weldaza.fma.core.data.remote.BackendSettings
import java.net.URL
import kotlin.concurrent.thread

/** The older callback-style services; callbacks run on the main thread. */
class ApiManager private constructor() {
    val billingInfoService = BillingInfoService()

    class BillingInfoService {
        /** The cards on the signed-in client's file. */
        fun getBillingInfo(success: (List<BillingInfoItem>) -> Unit, failure: (Exception) -> Unit) {
            val main = Handler(Looper.getMainLooper())
            thread {
                try {
                    // Expects a JSON array of objects that each have a string id and name; any
                    // other shape or a missing field throws and goes to failure.
                    val items = Gson().fromJson(URL("${BackendSettings.baseUrl}sales/billing-info").readText(), JsonArray::class.java)
                        .map { it.asJsonObject }.map { BillingInfoItem(it.get("id").asString, it.get("name").asString) }
                    main.post { success(items) }
                } catch (e: Exception) {
                    main.post { failure(e) }
                }
            }
        }
    }

    companion object {
        /**
         * by lazy is synchronized by default, so concurrent first calls still share one instance.
         */
        private val shared by lazy { ApiManager() }

        @JvmStatic
        fun getInstance(): ApiManager = shared
    }
}
