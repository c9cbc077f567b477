/*
 * Tells whether two gym locations are the same one by comparing site id and location id only,
 * ignoring every other field.
 */
package app.mapping2

import com.weldaza.fma.core.domain.WapLocationEntity

object LocationComparator {
    /** Same site and location id; false when [other] is null. */
    fun isSameLocation(location: WapLocationEntity, other: WapLocationEntity?): Boolean =
        other != null && location.siteId == other.siteId && location.locationId == other.locationId
}
