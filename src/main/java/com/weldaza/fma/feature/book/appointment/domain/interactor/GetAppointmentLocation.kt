/*
 * Resolves the selected location to a business location record. It converts the selected location
 * and site ids into standard ids and fetches studio details by the studio standard id. It then
 * picks the location whose id matches the location standard id. Returns null whenever a step
 * yields nothing.
 */
package com.weldaza.fma.feature.book.appointment.domain.interactor

import com.weldaza.fma.core.domain.LocationsResult
import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.core.domain.interactor.GetStandardId
import com.weldaza.fma.feature.book.appointment.data.repository.AppointmentRepository
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.lorrenor.consplat.data.BusinessLocation
import com.lorrenor.consplat.data.StandardIdSourceKeys

/**
 * Get the current appointment location 
 */
class GetAppointmentLocation(
    private val appointmentRepository: AppointmentRepository,
    private val getStandardId: GetStandardId,
    private val getSelectedLocation: GetSelectedLocation
) : SuspendUseCase<Unit, BusinessLocation?> {
    override suspend fun invoke(param: Unit): BusinessLocation? {
        // The selected location id is resolved with the LOCATION key, and the site id with the
        // STUDIO key.
        val locationStandardId = getStandardId.fetchStandardId(
            Pair(
                getSelectedLocation.getSelectedLocation().locationId.toString(),
                StandardIdSourceKeys.LOCATION,
            )
        )

        val studioStandardId = getStandardId.fetchStandardId(
            Pair(
                getSelectedLocation.getSelectedLocation().siteId.toString(),
                StandardIdSourceKeys.STUDIO,
            )
        )
        
        // A missing studio standard id returns null before any repository call.
        val studioDetails = studioStandardId
            ?.getStandardId()
            ?.let { appointmentRepository.fetchStudioDetails(it) }
            ?: return null

        // A result that is not Success yields null, and so does a result with no location whose id
        // equals the location standard id.
        return if (studioDetails is LocationsResult.Success) {
            studioDetails.locations.firstOrNull { location ->
                location.id == locationStandardId?.getStandardId()
            }
        } else {
            null
        }
    }
}
