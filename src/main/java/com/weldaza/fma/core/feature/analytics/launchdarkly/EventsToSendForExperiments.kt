/*
 * Booking outcomes reported to experiments, each sent under its event name string.
 */
package com.weldaza.fma.core.feature.analytics.launchdarkly

enum class EventsToSendForExperiments(val eventName: String) {
    CLASS_BOOKED_SUCCESS("class_booked_success"),
    CLASS_WAITLISTED_SUCCESS("class_waitlisted_success"),
}
