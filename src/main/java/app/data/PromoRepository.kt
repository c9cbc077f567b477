/*
 * Fetches promos for a group and a gym, both given as strings, from a required DataSource.
 */
package app.data

import com.weldaza.fma.model.Promo

interface PromoRepository {
    suspend fun getPromos(
        groupId: String,
        gymId: String,
        source: DataSource,
    ): List<Promo>
}
