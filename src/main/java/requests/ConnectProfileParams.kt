package requests

import com.weldaza.fma.core.domain.ConnectUserProfile

/** The connect profile to save in place of the stored one. */
data class ConnectProfileParams(val profile: ConnectUserProfile)
