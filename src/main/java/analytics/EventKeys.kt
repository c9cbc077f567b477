/*
 * Wraps keys, categories and names in distinct value classes so they cannot be swapped;
 * createEvent unwraps them into a ReportableEvent with plain string keys.
 */
package analytics

import reporting.ReportableEvent

@JvmInline
value class AnalyticsKey(val name: String)

@JvmInline
value class EventCategory(val name: String)

@JvmInline
value class EventName(val name: String)

/** An analytics event of the given category and name with its properties. */
fun createEvent(category: EventCategory, name: EventName, properties: Map<AnalyticsKey, Any>) =
    ReportableEvent(category.name, name.name, properties.mapKeys { it.key.name })
