/*
 * Fetches the profile editor's pick lists over Retrofit and maps the wire objects to domain types.
 * ProfileEditorService declares the three GET calls. CountryRepositoryImpl adapts countries and
 * provinces to LocationRepository, and GenderOptionRepositoryImpl adapts gender options to
 * PaymentMethodRepository. Each repository call makes a fresh request and converts the response
 * element by element, so a failed request throws to the caller instead of giving an empty list.
 */
package com.weldaza.fma.feature.profile.data

import app.data.DataSource
import app.data.LocationRepository
import app.data.PaymentMethodRepository
import app.mapping2.toDomain
import app.model.LocationRecord
import com.weldaza.fma.core.domain.Country2
import com.weldaza.fma.core.domain.GenderOption
import com.weldaza.fma.core.domain.Province
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.Serializable
import params.CountriesParam
import params.PaymentMethodsParam
import params.ProvincesParam
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The lists the profile editor offers: countries, their provinces, a site's gender options. */
interface ProfileEditorService {
    @GET("geo/countries")
    suspend fun getCountries(): List<CountryDto>

    @GET("geo/countries/{countryCode}/provinces")
    suspend fun getProvinces(@Path("countryCode") countryCode: String): List<ProvinceDto>

    @GET("sites/{siteId}/gender-options")
    suspend fun getGenderOptions(@Path("siteId") siteId: Int, @Query("country") country: String): List<LocationRecord>
}

@Serializable
data class CountryDto(val id: Int, val name: String, val code: String, val phoneCode: String? = null)

@Serializable
data class ProvinceDto(val id: Int, val name: String, val code: String)

/** Countries and provinces, always from the network (nothing of them is cached). */
internal class CountryRepositoryImpl(private val service: ProfileEditorService) : LocationRepository {
    override fun observeCountries(param: CountriesParam, source: DataSource): Flow<List<Country2>> =
        flow { emit(getCountriesSuspend(param, source)) }

    override suspend fun getCountriesSuspend(param: CountriesParam, source: DataSource?): List<Country2> =
        service.getCountries().map { Country2(it.id, it.name, it.code, it.phoneCode) }

    override fun observeProvinces(param: ProvincesParam, source: DataSource): Flow<List<Province>> =
        flow { emit(getProvincesSuspend(param, source)) }

    override suspend fun getProvincesSuspend(param: ProvincesParam, source: DataSource?): List<Province> =
        service.getProvinces(param.countryCode).map { Province(it.id, it.name, it.code) }
}

/** A site's gender options (the repository's old name notwithstanding), from the network. */
internal class GenderOptionRepositoryImpl(private val service: ProfileEditorService) : PaymentMethodRepository {
    override suspend fun getPaymentMethods(param: PaymentMethodsParam, source: DataSource): List<GenderOption> =
        service.getGenderOptions(param.siteId, param.country).map { it.toDomain(param.siteId) }
}
