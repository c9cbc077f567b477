/*
 * Turns a flow into Result2 values. catch comes after map, so an error from upstream or from map
 * ends the flow with a single Failure.
 */
package com.weldaza.fma.core.functional

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/** Each value becomes a Success; an error ends the flow with one Failure. */
fun <T> Flow<T>.composeResult(): Flow<Result2<T>> =
    map<T, Result2<T>> { Result2.Success(it) }.catch { emit(Result2.Failure(it)) }

fun <T> Flow<T>.toComposeResult(): Flow<Result2<T>> = composeResult()

fun <T> Flow<T>.asResult(): Flow<Result2<T>> = composeResult()

/**
 * Null counts as false.
 */
fun Boolean?.orFalse(): Boolean = this ?: false
