package com.weldaza.fma.core.functional

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/** The outcome of one piece of work: its value or the error that stopped it. */
sealed class Result2<out T> {
    data class Success<T>(val value: T) : Result2<T>()
    data class Failure(val error: Throwable) : Result2<Nothing>()
}

/** Each value as a Success; an error ends the flow with a Failure. */
fun <T> Flow<T>.toComposeResultFlow(): Flow<Result2<T>> =
    map<T, Result2<T>> { Result2.Success(it) }.catch { emit(Result2.Failure(it)) }
