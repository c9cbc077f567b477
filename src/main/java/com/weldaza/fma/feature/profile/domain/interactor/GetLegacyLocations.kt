/*
 * Turns a callback-based Volley request into a suspending call. The coroutine resumes through the
 * listeners with either the locations or an exception.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.android.volley.Response
import com.android.volley.VolleyError
import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.model.Location
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import app.mapping.toException
import request.VolleyRequest

class GetLegacyLocations : SuspendUseCase<Unit, List<Location>> {
    override suspend operator fun invoke(param: Unit): List<Location> =
        suspendCancellableCoroutine { continuation ->
            VolleyRequest(ErrorListener(continuation), SuccessListener(continuation)).apply {
                // The cancellation hook is registered before send(), so a cancelled coroutine also
                // cancels the request.
                continuation.invokeOnCancellation { cancel() }
                send()
            }
        }

    private class ErrorListener(
        private val continuation: CancellableContinuation<List<Location>>,
    ) : Response.ErrorListener {
        override fun onErrorResponse(e: VolleyError) {
            // The VolleyError is converted with toException, so the suspended caller receives that
            // exception rather than the raw error.
            continuation.resumeWithException(e.toException())
        }
    }
}
