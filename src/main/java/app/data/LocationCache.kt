/*
 * Keeps a list of location entities that can be set, read with suspension, observed as a Flow, or
 * cleared. setLocations and clear are not suspend functions.
 */
package app.data

import com.weldaza.fma.core.domain.WapLocationEntity
import kotlinx.coroutines.flow.Flow

interface LocationCache {
    suspend fun getLocations(): List<WapLocationEntity>
    fun setLocations(locations: List<WapLocationEntity>)
    fun observeLocations(): Flow<List<WapLocationEntity>>
    fun clear()
}
