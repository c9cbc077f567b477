/*
 * Posts a waiver signature as JSON to location/liabilitywaiver through the shared Volley queue;
 * results come back only through the two listeners, on the main thread.
 */
package location

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.weldaza.fma.core.data.remote.BackendSettings
import org.json.JSONObject

/** The legacy location service, over Volley. */
class MbLocationService(private val requestQueue: RequestQueue) {

    /** Sends a client's signature (base64 PNG) for a waiver. */
    fun submitLiabilityWaiver(
        waiverId: String,
        signature: String,
        clientId: String,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener,
    ) {
        val body = JSONObject().put("waiverId", waiverId).put("signature", signature).put("clientId", clientId)
        // The path is appended to baseUrl directly, so baseUrl must end with a slash.
        requestQueue.add(JsonObjectRequest(BackendSettings.baseUrl + "location/liabilitywaiver", body, listener, errorListener))
    }
}
