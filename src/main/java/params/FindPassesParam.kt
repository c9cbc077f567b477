package params

import com.weldaza.fma.core.domain.PassesSortOrderEntity
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/**
 * The passes of [identityUserId] at [siteIds] paid within the last [daysBackward] days, at most [maxPasses],
 * ordered by [sortOrder] in turn (true: ascending).
 */
data class FindPassesParam(
    val identityUserId: IdentityUserId,
    val siteIds: Set<SiteId>,
    val limit: Int,
    val requireConsecutiveSuccessfulBookings: Boolean,
    val maxPasses: Int,
    val sortOrder: List<Pair<PassesSortOrderEntity, Boolean>>,
    val daysBackward: Int,
)
