/*
 * Translates network failures into the app's exception types. A Volley error becomes
 * NoNetworkException or HttpException, and an OkHttp error body becomes HttpException.
 */
package app.mapping

import com.android.volley.NoConnectionError
import com.android.volley.VolleyError
import com.weldaza.fma.core.data.remote.exception.HttpException
import com.weldaza.fma.core.data.remote.exception.NoNetworkException
import okhttp3.ResponseBody
import java.net.HttpURLConnection

internal fun VolleyError.toException(
    defaultErrorStatusCode: Int = HttpURLConnection.HTTP_FORBIDDEN,
    defaultContentType: String = "text/plain",
    defaultErrorBody: String = "No token supplied",
): Exception {
    return when (this) {
        is NoConnectionError -> NoNetworkException()
        else -> {
            // With a response, the real status code is kept, and Content-Type falls back to the
            // default. Without any response, all three defaults are used, which gives 403 with "No
            // token supplied" unless the caller overrides them.
            this.networkResponse?.let {
                val errorCode: Int = it.statusCode
                val errorContentType: String = it.headers?.get("Content-Type") ?: defaultContentType
                // The body bytes are decoded as UTF-8. With no bytes, the error message is used,
                // and then the default text.
                val errorBody: String = it.data?.let { String(it) } ?: this.message ?: defaultErrorBody
                HttpException(
                    httpCode = errorCode,
                    errorBody = errorBody,
                    contentType = errorContentType
                )
            } ?: HttpException(
                httpCode = defaultErrorStatusCode,
                errorBody = defaultErrorBody,
                contentType = defaultContentType,
            )
        }
    }
}

/**
 * A null body gives an empty content type and an empty body. string() reads the body, so it can be
 * consumed only once.
 */
internal fun ResponseBody?.toHttpException(httpCode: Int) = HttpException(
    httpCode = httpCode,
    contentType = this?.contentType()?.toString() ?: "",
    errorBody = this?.string() ?: ""
)
