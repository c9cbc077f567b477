package com.weldaza.fma.feature.location.domain.interactor

/** The site (subscriber) id of the selected location. */
data class LocationSubscriberId(val id: Long)

class GetSelectedLocationSubscriberId(private val getSelectedLocation: GetSelectedLocation) {
    suspend operator fun invoke(): LocationSubscriberId = LocationSubscriberId(getSelectedLocation.asSuspending().siteId)
}
