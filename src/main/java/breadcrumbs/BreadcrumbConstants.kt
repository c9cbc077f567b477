/*
 * Alias for the failure breadcrumb status, read once when the object first loads.
 */
package breadcrumbs

import tracking.BreadcrumbStatus

object BreadcrumbConstants {
    val BREADCRUMB_TYPE_FAIL = BreadcrumbStatus.failure
}
