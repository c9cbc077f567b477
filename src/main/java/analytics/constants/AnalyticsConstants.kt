/*
 * Holds the class-booking analytics strings: the context, user action and breadcrumb names. Only
 * classDetails is an ActionName, which wraps its text so it can be passed where an ActionName is
 * required.
 */
package analytics.constants

/** An interaction name as analytics sends it. */
class ActionName(val value: String)

object ActionNames {
    val classDetails = ActionName("class_details")
    fun currentUser() = "current_user"
}

object AnalyticsContext {
    const val booking = "booking"
    const val waitlist = "waitlist"
}

object AnalyticsUser {
    const val book = "book"
    const val cancel = "cancel"
    const val lateCancel = "late_cancel"
}

object BreadcrumbNames {
    const val bookClass = "book_class"
    const val cancelClass = "cancel_class"
}
