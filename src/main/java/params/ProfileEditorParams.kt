package params

import com.weldaza.fma.core.domain.SiteId

/** All countries a profile may name. */
class CountriesParam

/** The provinces of the country with [countryCode]. */
data class ProvincesParam(val countryCode: String)

/** The gender options of a site for a country. */
data class PaymentMethodsParam(val siteId: Int, val country: String)

/** The device's region: its country code, and the gender code it suggests (null when none). */
data class RegionInfo(val code: String, val country: String, val genderCode: String?)

/** What the profile editor screen is opened with: texts for its error states, the location and the region. */
data class GetProfileEditViewParam(
    val networkErrorTitle: String,
    val networkErrorMessage: String,
    val errorTitle: String,
    val regionInfo: RegionInfo,
    val locationId: Int,
    val subscriberId: SiteId,
    val currencyCode: String,
)
