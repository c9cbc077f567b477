/*
 * Gives an event its region, the default locale's country code, and a fixed feature name.
 */
package analytics.breadcrumb

import java.util.Locale

/** The region an event comes from: the device's country. */
object EventRegion {
    fun currentRegion(): String = Locale.getDefault().country
}

/** The feature an event belongs to. */
object EventContext {
    fun currentContext(): String = "class_booking"
}
