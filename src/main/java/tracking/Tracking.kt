/*
 * Wrapper types and string constants for analytics and breadcrumbs. BreadcrumbStatus shares one
 * success and one failure CartInitValues. CartInitValues is a plain class, so those values compare
 * by identity.
 */
package tracking

/** The outcome a breadcrumb reports. */
class CartInitValues(val value: String)

object BreadcrumbStatus {
    val success = CartInitValues("success")
    val failure = CartInitValues("failure")
}

/** The class an event is about. */
class EventSource(val id: String)

/** An experiment event by name. */
class ExperimentEvent(val name: String)

/** Stages of a user action, as events report them. */
object EventStatusMessages {
    const val STARTED = "started"
    const val COMPLETE = "complete"
    const val FAILED = "failed"
}
