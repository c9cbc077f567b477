/*
 * Fetches the owner's gyms with Volley. The URL embeds the owner id read at construction.
 * parseNetworkResponse maps the body to Locations, and deliverResponse hands them to the success
 * listener. All requests share one lazily started queue.
 */
package request

import com.android.volley.ExecutorDelivery
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.weldaza.fma.Application
import com.weldaza.fma.core.data.remote.BackendSettings
import com.weldaza.fma.model.Location
import ownerid.GetOwnerId
import java.util.concurrent.Executor

/** The app owner's locations from the gyms API, as [Location]s; [send] queues the request, [cancel] drops it. */
class VolleyRequest(
    errorListener: Response.ErrorListener,
    private val successListener: Response.Listener<List<Location>>,
) : Request<List<Location>>(
    Method.GET,
    "${BackendSettings.baseUrl}wap/owners/${GetOwnerId(Application.context)()}/gyms",
    errorListener,
) {
    override fun parseNetworkResponse(response: NetworkResponse): Response<List<Location>> = try {
        // Decodes the body as UTF-8 and expects a top-level array whose objects each nest a gym
        // object.
        val gyms = JsonParser.parseString(String(response.data, Charsets.UTF_8)).asJsonArray
        Response.success(gyms.map { it.asJsonObject.getAsJsonObject("gym").toLocation() }, null)
    } catch (e: RuntimeException) {
        // Gson's shape and cast errors and missing fields all throw RuntimeExceptions, so a
        // malformed body reaches the error listener as a ParseError.
        Response.error(ParseError(e))
    }

    override fun deliverResponse(response: List<Location>) = successListener.onResponse(response)

    fun send() {
        // setShouldCache returns the request itself, so the request is queued with caching off.
        queue.add(setShouldCache(false))
    }

    /**
     * Throws when locationId, siteId or name is missing; address may be absent or JSON null.
     */
    private fun JsonObject.toLocation() = Location(
        id = get("locationId").asLong,
        siteId = get("siteId").asInt,
        name = get("name").asString,
        address = get("address")?.takeUnless { it.isJsonNull }?.asString,
    )

    private companion object {
        // Answers are handed over on the network thread, so a suspended caller needs no main looper.
        val queue: RequestQueue by lazy {
            RequestQueue(NoCache(), BasicNetwork(HurlStack()), 1, ExecutorDelivery(Executor { it.run() })).apply { start() }
        }
    }
}
