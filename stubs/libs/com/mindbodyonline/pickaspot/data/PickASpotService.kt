// Stand-in for an outside library not served by any registry here: the pick-a-spot service client it ships.
package com.mindbodyonline.pickaspot.data

import com.mindbodyonline.pickaspot.domain.SpotReservation
import com.weldaza.fma.core.data.remote.BackendSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** A class's spot layout: how many spots, and the ones nobody holds. */
data class SpotLayout(val spotCount: Int, val freeSpots: List<String>)

/** The spot service: layouts, reservations (which book the class) and their cancelling. */
object PickASpotService {
    /** The answer, or null when the service says no (404: no layout or reservation, 409: spot taken). */
    fun call(method: String, path: String, body: JSONObject? = null): JSONObject? {
        val connection = URL(BackendSettings.baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val code = connection.responseCode
        if (code == 404 || code == 409) return null
        if (code !in 200..299) throw IOException("Pick-a-spot service answered $code")
        return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
    }

    fun layout(classInstanceId: String): SpotLayout? = call("GET", "/pickaspot/classes/$classInstanceId")?.let { json ->
        val free = json.getJSONArray("freeSpots")
        SpotLayout(json.getInt("spotCount"), (0 until free.length()).map { free.getString(it) })
    }

    /** Holds [spotId] for the client (booking the class for them); the row, or null when the spot is taken. */
    fun reserve(classInstanceId: String, clientId: String, spotId: String): JSONObject? =
        call("POST", "/pickaspot/classes/$classInstanceId/reservations", JSONObject().put("clientId", clientId).put("spotId", spotId))

    fun cancel(reservationId: String): Boolean = call("DELETE", "/pickaspot/reservations/$reservationId") != null

    fun reservationOfVisit(visitId: String): JSONObject? = call("GET", "/pickaspot/visits/$visitId/reservation")

    suspend fun <T> io(block: PickASpotService.() -> T): T = withContext(Dispatchers.IO) { block() }

    fun JSONObject.toReservation() = SpotReservation(getString("spotId"), SpotReservation.Status.valueOf(getString("status")))
}
