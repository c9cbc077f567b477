/*
 * Turns an enrollments tab into a single-day tab whose id is the negated tabId.
 */
package app.mapping2

import com.weldaza.fma.core.domain.Tab

internal fun Tab.TabEnrollments.toNegatedEntry(): Tab.TabSingleDayEnrollments {
    return Tab.TabSingleDayEnrollments(-tabId, name, sortOrder, groupIds)
}
