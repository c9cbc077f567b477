package region

import com.weldaza.fma.core.domain.SubscriberClientProfile

/** A stored profile and the device's region code, to work out the profile's country and state. */
data class RegionRequest(val profile: SubscriberClientProfile, val regionCode: String)
