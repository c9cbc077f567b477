package com.weldaza.fma.feature.location.domain.interactor

import app.data.LocationRepository2
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.WapLocationEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import app.params.GymQuery
import com.weldaza.fma.core.domain.invoke

class GetSelectedLocation(
    private val getOwnerId: ownerid.GetOwnerId,
    private val locationRepository: LocationRepository2,
    private val getSelectedGymId: GetSelectedGymId
) : FlowUseCase<Unit, WapLocationEntity> {

    suspend fun getSelectedLocation(): WapLocationEntity = asSuspending()

    suspend fun asSuspending() : WapLocationEntity {
        val idResult = getSelectedGymId.currentGymId()
        val locationsResult = locationRepository.getLocationListSuspend(
            GymQuery(ownerId = getOwnerId().toInt() )
    )
        // Falls back to the last listed location when no record matches; an empty list throws
        // NoSuchElementException.
        return locationsResult.firstOrNull { it.id == idResult } ?: locationsResult.last()
    }

    /**
     * Re-emits whenever either the selected id or the owner's location list changes, with the same
     * last-item fallback. An empty list (none cached or fetched yet) is waited out rather than thrown on.
     */
    override fun invoke(param: Unit): Flow<WapLocationEntity> =
        combine(
            getSelectedGymId(),
            locationRepository.getLocationList(GymQuery(ownerId = getOwnerId().toInt())).filter { it.isNotEmpty() }
        ) { idResult, locationResult ->
            locationResult.firstOrNull { it.id == idResult } ?: locationResult.last()
        }

}
