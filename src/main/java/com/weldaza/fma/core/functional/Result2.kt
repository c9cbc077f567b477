package com.weldaza.fma.core.functional

/** The outcome of a call: its value, or the error it threw. */
sealed class Result2<out T> {
    data class Success<T>(val value: T) : Result2<T>()
    data class Failure(val error: Throwable) : Result2<Nothing>()
}
