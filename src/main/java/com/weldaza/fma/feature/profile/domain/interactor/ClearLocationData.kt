/*
 * Clears the location selection by setting the selected gym id to null.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId

/** Forgets the selected location. */
class ClearLocationData(private val setSelectedGymId: SetSelectedGymId) {
    operator fun invoke() = setSelectedGymId(null)
}
