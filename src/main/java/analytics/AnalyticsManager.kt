/*
 * Keeps analytics events in memory, in the order they were logged, where callers can read them
 * back; performance metrics are stored as events too.
 */
package analytics

import com.weldaza.fma.core.feature.analytics.metrics.MetricsName
import metrics.MetricsTracker
import java.util.concurrent.CopyOnWriteArrayList

/** The app's analytics sink: events and performance metrics are kept in order, for reporting and for reading back. */
object AnalyticsManager {
    data class Event(val name: String, val values: Map<String, Any?>)

    /**
     * Copy-on-write, so readers can iterate while another thread appends.
     */
    val events: MutableList<Event> = CopyOnWriteArrayList()

    fun logEvent(name: String, values: Map<String, Any?>) {
        events += Event(name, values)
    }

    /**
     * Stores the timer's values plus its duration; a "duration" key already in the values is
     * replaced.
     */
    fun logPerformanceMetric(name: MetricsName, timer: MetricsTracker.Timer) =
        logEvent("metric:${name.name}", timer.values + ("duration" to timer.duration))
}
