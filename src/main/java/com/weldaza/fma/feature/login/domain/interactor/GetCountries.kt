/*
 * Two use cases that fetch the country list and, for a chosen country, its provinces through the
 * location repository's suspending calls.
 */
package com.weldaza.fma.feature.login.domain.interactor

import app.data.LocationRepository
import com.weldaza.fma.core.domain.Country2
import com.weldaza.fma.core.domain.Province
import params.CountriesParam
import params.ProvincesParam
import province.ProvinceQuery

class GetCountries(private val locationRepository: LocationRepository) {
    suspend operator fun invoke(): List<Country2> = locationRepository.getCountriesSuspend(CountriesParam())
}

class GetProvinces(private val locationRepository: LocationRepository) {
    /**
     * Only the country's code is taken from the query and passed on.
     */
    suspend operator fun invoke(query: ProvinceQuery): List<Province> =
        locationRepository.getProvincesSuspend(ProvincesParam(query.country.code))
}
