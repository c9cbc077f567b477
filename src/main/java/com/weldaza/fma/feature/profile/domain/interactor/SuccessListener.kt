/*
 * Bridges a Volley success callback into a suspended coroutine: the response list resumes the
 * continuation, handing the locations to the waiting caller.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.android.volley.Response
import com.weldaza.fma.model.Location
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Resumes the waiting call with the locations the request answered. */
internal class SuccessListener(
    private val continuation: CancellableContinuation<List<Location>>,
) : Response.Listener<List<Location>> {
    override fun onResponse(response: List<Location>) = continuation.resume(response)
}
