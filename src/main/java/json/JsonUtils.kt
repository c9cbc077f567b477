/*
 * Uses one shared default Gson; fromJson throws Gson's JsonSyntaxException on malformed input.
 */
package json

import com.google.gson.Gson

/** JSON of plain objects, for passing them between screens. */
object JsonUtils {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)
}
