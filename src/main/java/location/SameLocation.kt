package location

import com.weldaza.fma.core.domain.ClassInfo
import com.weldaza.fma.core.domain.WapLocationEntity

/** Whether a class is held at the given location (same site and location id); false without one. */
fun isSameLocation(classLocation: ClassInfo, location: WapLocationEntity?): Boolean =
    location != null && classLocation.siteId.toLong() == location.siteId &&
        classLocation.locationId.toLong() == location.locationId
