// Stand-in for the Places server, which can't be reached here: a PlacesClient that asks the stub
// backend (BackendSettings.baseUrl) for autocomplete predictions and place look-ups. PlacesClient has
// obfuscated abstract members over package-private types, so it is implemented as a dynamic proxy
// that answers the two calls the app makes and refuses the others.
package stubs.places

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import java.io.IOException
import java.lang.reflect.Proxy
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * Unlike Google's client, this answers only findAutocompletePredictions and fetchPlace, from the
 * backend at baseUrl; every other PlacesClient call throws UnsupportedOperationException.
 */
fun stubPlacesClient(baseUrl: String, http: OkHttpClient): PlacesClient {
    fun <T> get(path: String, parse: (String) -> T): Task<T> {
        val source = TaskCompletionSource<T>()
        http.newCall(Request.Builder().url(baseUrl.trimEnd('/') + path).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = source.setException(e)
            override fun onResponse(call: Call, response: Response) = response.use {
                val body = it.body?.string().orEmpty()
                if (it.isSuccessful) source.setResult(parse(body)) else source.setException(IOException("HTTP ${it.code}: $body"))
            }
        })
        return source.task
    }

    // Only the query is sent; the request's location bias or restriction, countries, types and
    // session token are ignored.
    fun predictions(request: FindAutocompletePredictionsRequest) =
        get("/places/autocomplete?input=" + URLEncoder.encode(request.query.orEmpty(), "UTF-8")) { body ->
            val array = JSONArray(body)
            FindAutocompletePredictionsResponse.newInstance((0 until array.length()).map { i ->
                val p = array.getJSONObject(i)
                AutocompletePrediction.builder(p.getString("placeId"))
                    .setPrimaryText(p.getString("primaryText"))
                    .setSecondaryText(p.getString("secondaryText"))
                    .setFullText(p.getString("primaryText") + ", " + p.getString("secondaryText"))
                    .build()
            })
        }

    fun place(request: FetchPlaceRequest) =
        get("/places/" + URLEncoder.encode(request.placeId, "UTF-8")) { body ->
            val p = JSONObject(body)
            // Always gives id, display name and location, whatever place fields the request names,
            // where Google's client returns only the fields asked for.
            FetchPlaceResponse.newInstance(
                Place.builder().setId(p.getString("placeId")).setDisplayName(p.getString("name"))
                    .setLocation(LatLng(p.getDouble("latitude"), p.getDouble("longitude"))).build()
            )
        }

    return Proxy.newProxyInstance(PlacesClient::class.java.classLoader, arrayOf(PlacesClient::class.java)) { proxy, method, args ->
        when (method.name) {
            "findAutocompletePredictions" -> predictions(args[0] as FindAutocompletePredictionsRequest)
            "fetchPlace" -> place(args[0] as FetchPlaceRequest)
            "toString" -> "StubPlacesClient($baseUrl)"
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args[0]
            else -> throw UnsupportedOperationException("${method.name} is not served by the Places stand-in")
        }
    } as PlacesClient
}
