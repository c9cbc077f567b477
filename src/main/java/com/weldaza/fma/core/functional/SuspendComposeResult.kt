/*
 * of, fromBlock and invoke all run the same wrapping.
 */
package com.weldaza.fma.core.functional

import kotlinx.coroutines.CancellationException

/** Runs a suspending block and wraps what it returns or throws in a [Result2]. */
object SuspendComposeResult {
    suspend fun <T> of(execution: suspend () -> T): Result2<T> = try {
        Result2.Success(execution())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result2.Failure(e)
    }

    suspend fun <T> fromBlock(block: suspend () -> T): Result2<T> = of(block)

    suspend operator fun <T> invoke(block: suspend () -> T): Result2<T> = of(block)
}
