/*
 * Copies a cached location row into the domain location type, field for field, with no conversion
 * or defaults.
 */
package app.mapping2

import com.weldaza.fma.core.data.cache.entities.LocationEntity
import com.weldaza.fma.core.domain.WapLocationEntity

fun LocationEntity.toDomain() = WapLocationEntity(
    locationId = locationId,
    siteId = siteId,
    locationName = locationName,
    abbreviation = abbreviation,
    timeZoneId = timeZoneId,
    address1 = address1,
    zipCode = zipCode,
    latLonLong = latLonLong,
    latitude = latitude,
    longitude = longitude,
    isActive = isActive,
)
