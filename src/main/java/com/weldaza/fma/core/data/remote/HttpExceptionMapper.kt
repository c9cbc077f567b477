/*
 * Turns Retrofit HTTP failures into a BackendException that carries the backend's own error text
 * when it can be read.
 */
package com.weldaza.fma.core.data.remote

import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.HttpException

/** An HTTP error answer as an exception carrying the backend's message. */
class BackendException(val code: Int, message: String) : Exception(message)

object HttpExceptionMapper {
    /** Reads "message" (or "error") from a JSON error body; falls back to the HTTP status text. */
    fun map(e: HttpException, gson: Gson): Exception {
        val body = e.response()?.errorBody()?.string()
        // A body that is not valid JSON gives null here instead of throwing, so the HTTP status
        // text is used.
        val message = runCatching { gson.fromJson(body, JsonObject::class.java) }.getOrNull()
            ?.let { (it.get("message") ?: it.get("error"))?.asString }
        // The HTTP status code is always kept, whichever message is chosen.
        return BackendException(e.code(), message ?: e.message())
    }
}
