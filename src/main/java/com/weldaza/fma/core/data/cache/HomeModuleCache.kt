/*
 * The entries live in one MutableStateFlow map keyed by the gym id and user id pair. save and
 * clear replace the whole map, and observe turns each new map into Available or Unavailable for
 * one key.
 */
package com.weldaza.fma.core.data.cache

import com.weldaza.fma.core.domain.HomeModule2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/** The home modules last loaded, per gym and user, kept for the app's run. */
class HomeModuleCache {
    private val entries = MutableStateFlow<Map<Pair<Long, String>, List<HomeModule2>>>(emptyMap())

    fun observe(gymId: Long, userId: String): Flow<CacheResult<List<HomeModule2>>> = entries.map { all ->
        all[gymId to userId]?.let { CacheResult.Available(it) } ?: CacheResult.Unavailable
    }

    fun save(gymId: Long, userId: String, modules: List<HomeModule2>) {
        entries.value = entries.value + ((gymId to userId) to modules)
    }

    fun clear() {
        entries.value = emptyMap()
    }
}
