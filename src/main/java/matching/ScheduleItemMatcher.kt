/*
 * Finds schedule rows by site visit id; rows that are not visits never match.
 */
package matching

import com.weldaza.fma.feature.profile.presentation.ScheduleItem2

object ScheduleItemMatcher {
    /** A visit row whose site visit id is [objectId]. */
    fun matches(item: ScheduleItem2, objectId: Long): Boolean =
        item is ScheduleItem2.Visit && item.visitEntity.siteVisitId == objectId
}
