/*
 * Adapts a Volley error callback to coroutines. When the request fails, the suspended caller is
 * resumed with the converted exception, which is then thrown at its suspension point.
 */
package com.weldaza.fma.core.data

import com.android.volley.Response
import com.android.volley.VolleyError
import kotlinx.coroutines.CancellableContinuation
import app.mapping.toException
import kotlin.coroutines.resumeWithException

internal class ResumeOnErrorListener(
    private val continuation: CancellableContinuation<Unit>,
) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        continuation.resumeWithException(error.toException())
    }
}
