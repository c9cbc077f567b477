/*
 * Streams home modules for a gym, keyed by a Long id, as a Flow. The user id and data source may
 * be null, and a flag decides whether guest visits are included.
 */
package app.data

import com.weldaza.fma.core.domain.HomeModule2
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import kotlinx.coroutines.flow.Flow

interface VisitRepository2 {
    fun fetchHomeModules(
        gymId: Long,
        userId: IdentityUserId?,
        includeGuestVisits: Boolean,
        source: DataSource?,
    ): Flow<List<HomeModule2>>
    fun clear()
}
