package app.mapping2

import com.weldaza.fma.core.data.cache.entities.CountryEntity
import com.weldaza.fma.core.domain.Country2
import java.util.Locale

/**
 * Find the default country based on the given [locale]. Fallback to the first
 * country in the list if the locale is not supported.
 */
fun List<Country2>.findByLocale(locale: Locale): Country2 {
    // Throws NoSuchElementException when the list is empty, since first() has no fallback.
    return this.findByCountryCode(locale.country) ?: this.first()
}

/**
 * Find a country by country code.
 */
fun List<Country2>.findByCountryCode(code: String?): Country2? {
    // Match on code is exact and case-sensitive; a null code returns null without scanning.
    return if (code != null) this.find { it.code == code } else null
}

fun Country2.toCacheEntity(): CountryEntity {
    return CountryEntity(id = id, name = name, code = code, phoneCode = phoneCode)
}
