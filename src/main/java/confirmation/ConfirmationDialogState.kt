/*
 * Names the breadcrumb values for the cancel-class confirmation. started wraps its text in the
 * tracking CartInitValues, the outcome calls return the shared BreadcrumbStatus values, and the
 * location-picker steps are plain strings.
 */
package confirmation

import tracking.BreadcrumbStatus
import tracking.CartInitValues

/** Stages of the cancel-class confirmation, as breadcrumbs report them. */
object ConfirmationDialogState {
    fun started() = CartInitValues("started")
    fun succeeded() = BreadcrumbStatus.success
    fun failed() = BreadcrumbStatus.failure

    /** Choosing a location in the full picker, and its outcome. */
    fun selectLocation() = "Select location"
    fun selectGymSuccess() = "Select gym success"
    fun selectGymFailure() = "Select gym failure"

    /** One confirmation screen. */
    const val ONE = 1
}
