/*
 * Converts locations between the cache and domain types, field for field.
 */
package mapping

import com.weldaza.fma.core.data.cache.entities.CachedWapLocation
import com.weldaza.fma.core.domain.WapLocationEntity

fun CachedWapLocation.toWapLocation() = WapLocationEntity(
    id = id,
    locationName = locationName,
    country = country,
    city = city,
    state = state,
    address = address,
    siteId = siteId,
    locationId = locationId,
    latitude = latitude,
    longitude = longitude,
    isFavorite = isFavorite,
)

/**
 * The arguments are positional, so they must follow CachedWapLocation's constructor order;
 * same-typed fields such as city and state would still compile if swapped.
 */
fun WapLocationEntity.toCachedWapLocation() = CachedWapLocation(
    id, locationName, country, city, state, address, siteId, locationId, latitude, longitude, isFavorite
)
