package requests

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/** A page of a client's visits at a site: upcoming ones, or past ones (finalized too when asked). */
data class UserVisitsRequest(
    val userId: IdentityUserId,
    val siteId: SiteId,
    val upcoming: Boolean,
    val includeFinalized: Boolean,
    val page: Int,
    val pageSize: Int,
)

/** The number of a client's visits at a site. */
data class UserVisitCountRequest(val userId: IdentityUserId, val siteId: SiteId)
