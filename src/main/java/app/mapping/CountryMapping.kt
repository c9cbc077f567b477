/*
 * Maps remote Country models, singly or as a list, to Country2 domain objects.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.Country
import com.weldaza.fma.core.domain.Country2

internal fun Country.toCountryDomain(): Country2 {
    // A null name or code becomes an empty string, and phoneCode passes through unchanged.
    return Country2(
        id = this.id,
        name = this.name ?: "",
        code = this.code.orEmpty(),
        phoneCode = this.phoneCode,
    )
}

internal fun List<Country>.toCountryDomainList(): List<Country2> {
    return map { it.toCountryDomain() }
}
