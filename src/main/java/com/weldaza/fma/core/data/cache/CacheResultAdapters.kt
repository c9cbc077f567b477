/*
 * Turns nullable rows, lists and their flows into CacheResult values, where missing or empty data
 * becomes Unavailable.
 */
package com.weldaza.fma.core.data.cache

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/** A stored row is Available; no row is Unavailable. */
fun <T : Any> T?.toCacheResult(): CacheResult<T> = if (this == null) CacheResult.Unavailable else CacheResult.Available(this)

/** Stored rows are Available; an empty (or no) list is Unavailable. */
fun <T> List<T>?.toCacheResultList(): CacheResult<List<T>> =
    if (isNullOrEmpty()) CacheResult.Unavailable else CacheResult.Available(this)

/**
 * A null flow is replaced by one that emits a single Unavailable and completes, so callers can
 * always collect.
 */
fun <T : Any> Flow<T?>?.toCacheResultFlow(): Flow<CacheResult<T>> =
    (this ?: flowOf(null)).map { it.toCacheResult() }

/**
 * As above for lists: a null flow, a null list or an empty list each emit Unavailable.
 */
fun <T> Flow<List<T>?>?.toCacheResultListFlow(): Flow<CacheResult<List<T>>> =
    (this ?: flowOf(null)).map { it.toCacheResultList() }
