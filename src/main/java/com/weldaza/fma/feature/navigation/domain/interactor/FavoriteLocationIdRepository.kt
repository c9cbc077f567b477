/*
 * Stores favourite location ids as strings in a private preferences file and converts them to and
 * from Long.
 */
package com.weldaza.fma.feature.navigation.domain.interactor

import android.content.Context

/** The ids of the locations the user marked as favourites, kept in the app's preferences. */
class FavoriteLocationIdRepository(context: Context) {
    private val prefs = context.getSharedPreferences("favorite_locations", Context.MODE_PRIVATE)

    /**
     * Each stored string is parsed with toLong, so a non-numeric entry throws here.
     */
    fun getFavoriteLocationIds(): Set<Long> =
        prefs.getStringSet(KEY, emptySet())!!.map { it.toLong() }.toSet()

    fun setFavorite(recordId: Long, isFavorite: Boolean) {
        // Set arithmetic makes repeats harmless: adding a present id or removing an absent one
        // leaves the set unchanged. apply writes in the background.
        val ids = getFavoriteLocationIds().let { if (isFavorite) it + recordId else it - recordId }
        prefs.edit().putStringSet(KEY, ids.map { it.toString() }.toSet()).apply()
    }

    private companion object {
        const val KEY = "ids"
    }
}
