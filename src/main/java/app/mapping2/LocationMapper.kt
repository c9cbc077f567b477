/*
 * Copies a location record into a GenderOption, taking siteId from the caller.
 */
package app.mapping2

import app.model.LocationRecord
import com.weldaza.fma.core.domain.GenderOption

fun LocationRecord.toDomain(siteId: Int) = GenderOption(
    id = id,
    siteId = siteId,
    name = name,
    code = code,
    description = description
)
