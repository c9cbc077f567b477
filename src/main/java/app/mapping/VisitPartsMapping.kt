/*
 * Turns a visit's remote location and staff parts into domain class info and instructor info. A
 * present zone id is parsed with ZoneId.of, which throws on an id it does not know.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.VisitLocation
import com.weldaza.fma.core.data.remote.model.VisitStaff
import com.weldaza.fma.core.domain.ClassInfo
import com.weldaza.fma.core.domain.InstructorInfo
import java.time.ZoneId

/** The device's zone stands in for a missing location zone. */
internal fun VisitLocation.toClassInfo() = ClassInfo(
    id = id,
    siteId = siteId,
    locationId = locationId,
    name = name,
    phoneNumber = phone,
    timeZone = timeZoneId?.let { ZoneId.of(it) } ?: ZoneId.systemDefault(),
)

internal fun VisitStaff.toStaffDomain() = InstructorInfo(id, name)
