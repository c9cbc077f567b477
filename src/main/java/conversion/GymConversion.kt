package conversion

import com.weldaza.fma.core.data.remote.model.Gym
import com.weldaza.fma.core.domain.WapLocationEntity

/** A listed gym; favourites are kept on the device, so a fetched gym is not one yet. */
fun Gym.toWapLocationEntity() = WapLocationEntity(
    id = id,
    locationName = name.orEmpty(),
    country = country.orEmpty(),
    city = city.orEmpty(),
    state = state.orEmpty(),
    address = address.orEmpty(),
    siteId = siteId,
    locationId = locationId,
    latitude = latitude ?: 0.0,
    longitude = longitude ?: 0.0,
    isFavorite = false,
)
