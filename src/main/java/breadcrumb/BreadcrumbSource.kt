/*
 * Each call returns the same fixed page-name string.
 */
package breadcrumb

/** The page a breadcrumb is sent from: the appointment summary, or its error state. */
object BreadcrumbSource {
    fun pageName() = "appointment_summary"
    fun errorPageName() = "appointment_summary_error"
}
