package com.weldaza.fma.core.functional

/** A value, or the error that stopped it. */
sealed class Result2<out T> {
    data class Success<T>(val value: T) : Result2<T>()
    data class Failure(val error: Throwable) : Result2<Nothing>()
}
