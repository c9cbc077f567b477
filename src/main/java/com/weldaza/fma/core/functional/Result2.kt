/*
 * Failure is a Result2 of Nothing, so one failure fits any expected type. toComposeResultFlow only
 * calls composeResult.
 */
package com.weldaza.fma.core.functional

import kotlinx.coroutines.flow.Flow

/** The outcome of one piece of work: its value or the error that stopped it. */
sealed class Result2<out T> {
    data class Success<T>(val value: T) : Result2<T>()
    data class Failure(val error: Throwable) : Result2<Nothing>()
}

/** Each value as a Success; an error ends the flow with a Failure. */
fun <T> Flow<T>.toComposeResultFlow(): Flow<Result2<T>> = composeResult()
