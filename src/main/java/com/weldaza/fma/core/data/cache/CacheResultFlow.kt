package com.weldaza.fma.core.data.cache

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/** Wraps each cached list: rows are Available, no rows or a failed read are Unavailable. */
fun <T> Flow<List<T>>.asResultFlow(): Flow<CacheResult<List<T>>> =
    map { it.toCacheResultList() }
        .catch { emit(CacheResult.Unavailable) }
