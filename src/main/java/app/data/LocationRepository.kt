package app.data

import com.weldaza.fma.core.domain.Country2
import com.weldaza.fma.core.domain.Province
import kotlinx.coroutines.flow.Flow
import params.CountriesParam
import params.ProvincesParam

/**
 * Repository to interact with get locations.
 */
interface LocationRepository {
    /**
     * Return the countries.
     */
    fun observeCountries(param: CountriesParam, source: DataSource): Flow<List<Country2>>

    /**
     * Return the countries.
     */
    suspend fun getCountriesSuspend(param: CountriesParam, source: DataSource? = null): List<Country2>

    /**
     * Return the provinces.
     */
    fun observeProvinces(param: ProvincesParam, source: DataSource): Flow<List<Province>>

    /**
     * Return the provinces.
     */
    suspend fun getProvincesSuspend(param: ProvincesParam, source: DataSource? = null): List<Province>
}
