/*
 * Builds the Retrofit converter the services share, from one lenient Json configuration.
 */
package converter

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Converter
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Reads and writes the services' bodies as JSON with kotlinx.serialization; unknown keys are ignored. */
object JsonConverterFactory {
    private val json = Json {
        ignoreUnknownKeys = true
        // Null properties are left out of written bodies, and a missing key for a nullable
        // property reads as null.
        explicitNulls = false
    }

    fun create(): Converter.Factory = json.asConverterFactory("application/json".toMediaType())
}
