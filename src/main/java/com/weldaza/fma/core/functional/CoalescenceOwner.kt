/*
 * Lets concurrent callers share one call. The first caller with a given tag and param starts the
 * block in the coalescer's own scope, and later callers with an equal key await the same Deferred.
 * The entry is removed when the call ends, so the next caller starts a fresh one.
 */
package com.weldaza.fma.core.functional

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.CoroutineContext

/** Shares one in-flight call among concurrent callers asking with the same tag and param. */
interface CoalescenceOwner {
    suspend fun <P, R> coalesce(
        param: P,
        resultType: Class<R>,
        tag: String,
        timeoutOverrideMs: Long?,
        block: suspend (P) -> R,
    ): R

    fun coalescenceContext(): CoroutineContext
}

/** Runs each call in its own scope, so one caller's cancellation does not cancel the shared call. */
class Coalescer(
    private val context: CoroutineContext = SupervisorJob() + Dispatchers.IO,
    private val timeoutMs: Long = 30_000,
) : CoalescenceOwner {
    private val scope = CoroutineScope(context)
    /**
     * Keyed by tag and param, so param needs sound equals and hashCode. All access synchronizes on
     * the map itself.
     */
    private val inFlight = mutableMapOf<Pair<String, Any?>, Deferred<Any?>>()

    override suspend fun <P, R> coalesce(
        param: P,
        resultType: Class<R>,
        tag: String,
        timeoutOverrideMs: Long?,
        block: suspend (P) -> R,
    ): R {
        val key = tag to param
        val call = synchronized(inFlight) {
            inFlight.getOrPut(key) {
                scope.async {
                    try {
                        // A timeout throws out of the shared call, so every waiting caller gets
                        // the same exception.
                        withTimeout(timeoutOverrideMs ?: timeoutMs) { block(param) }
                    } finally {
                        // Removal takes the same lock, so even a call that ends at once waits
                        // until getOrPut has stored it before removing it.
                        synchronized(inFlight) { inFlight.remove(key) }
                    }
                }
            }
        }
        // cast checks the shared value against resultType; a caller that shares a key but expects
        // another type gets a ClassCastException.
        return resultType.cast(call.await())
    }

    override fun coalescenceContext(): CoroutineContext = context
}
