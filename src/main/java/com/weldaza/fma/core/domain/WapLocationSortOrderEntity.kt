/*
 * Each order supplies the String key that a comparator reads from a location.
 */
package com.weldaza.fma.core.domain

/** The fields a location list can be sorted by. */
enum class WapLocationSortOrderEntity(val key: (WapLocationEntity) -> String) {
    NAME({ it.locationName }),
    STATE({ it.state }),
    COUNTRY({ it.country }),
}
