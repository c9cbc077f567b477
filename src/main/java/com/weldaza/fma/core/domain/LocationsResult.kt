/*
 * Result of a locations lookup: either success with the locations or failure.
 */
package com.weldaza.fma.core.domain

import com.lorrenor.consplat.data.BusinessLocation

sealed class LocationsResult {
    data class Success(val locations: List<BusinessLocation>) : LocationsResult()
    /**
     * errorMessage defaults to null, so a failure may carry no text.
     */
    data class Failed(val errorMessage: String? = null) : LocationsResult()
}
