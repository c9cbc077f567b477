// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.connect.utils

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/** Suspends until a callback-style request answers: its success value, or its failure thrown. */
suspend fun <T> awaitVolleyRequest(request: (success: (T) -> Unit, failure: (Exception) -> Unit) -> Unit): T =
    suspendCancellableCoroutine { continuation ->
        request({ if (continuation.isActive) continuation.resume(it) }, { if (continuation.isActive) continuation.resumeWithException(it) })
    }
