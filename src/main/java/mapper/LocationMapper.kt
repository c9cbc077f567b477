/*
 * Copies a cached location into the selector model, renaming locationName to name; the caller
 * decides isSelected.
 */
package mapper

import com.weldaza.fma.core.domain.WapLocationEntity
import model.Location

fun WapLocationEntity.toLocation(isSelected: Boolean) = Location(
    id = id,
    siteId = siteId,
    locationId = locationId,
    name = locationName,
    address = address,
    isFavorite = isFavorite,
    isSelected = isSelected,
)
