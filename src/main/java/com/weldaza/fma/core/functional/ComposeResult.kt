package com.weldaza.fma.core.functional

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/** Runs a suspending block and captures its value or the error it threw (cancellation still propagates). */
object SuspendComposeResult {
    suspend fun <T> of(execution: suspend () -> T): Result2<T> = try {
        Result2.Success(execution())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Result2.Failure(e)
    }

    suspend operator fun <T> invoke(execution: suspend () -> T): Result2<T> = of(execution)
}

/** Each value becomes a Success; an error ends the flow with one Failure. */
fun <T> Flow<T>.composeResult(): Flow<Result2<T>> =
    map<T, Result2<T>> { Result2.Success(it) }.catch { emit(Result2.Failure(it)) }

fun <T> Flow<T>.toComposeResult(): Flow<Result2<T>> = composeResult()

fun <T> Flow<T>.asResult(): Flow<Result2<T>> = composeResult()

fun Boolean?.orFalse(): Boolean = this ?: false
