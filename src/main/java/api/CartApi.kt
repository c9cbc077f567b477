package api

import android.os.Handler
import android.os.Looper
import com.weldaza.fma.core.data.remote.BackendSettings
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/** The older callback-style cart calls; callbacks run on the main thread. */
object CartApi {
    /** Drops a third-party payment the client walked away from. */
    fun cancelPayment(siteId: Int, paymentIntentId: String, success: (Boolean) -> Unit, failure: (Exception) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        thread {
            try {
                val connection = URL("${BackendSettings.baseUrl}connect/sites/$siteId/payment-intents/$paymentIntentId").openConnection() as HttpURLConnection
                connection.requestMethod = "DELETE"
                val code = connection.responseCode
                connection.disconnect()
                main.post { if (code in 200..299) success(true) else failure(IOException("HTTP $code")) }
            } catch (e: Exception) {
                main.post { failure(e) }
            }
        }
    }
}
