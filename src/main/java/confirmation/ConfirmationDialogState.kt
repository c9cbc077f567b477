package confirmation

import tracking.BreadcrumbStatus
import tracking.CartInitValues

/** Stages of the cancel-class confirmation, as breadcrumbs report them. */
object ConfirmationDialogState {
    fun started() = CartInitValues("started")
    fun succeeded() = BreadcrumbStatus.success
    fun failed() = BreadcrumbStatus.failure

    /** One confirmation screen. */
    const val ONE = 1
}
