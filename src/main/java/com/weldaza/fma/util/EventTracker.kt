/*
 * Logs analytics events at info level under the "EventTracker" tag. A TrackingEvent is sent with
 * its value under the key "value".
 */
package com.weldaza.fma.util

import android.util.Log

/** A named event with one value. */
data class TrackingEvent(val name: String, val value: String)

/** Sends analytics events (to the log). */
class EventTracker private constructor() {
    fun trackEvent(name: String, properties: Map<String, String>) {
        Log.i("EventTracker", "$name $properties")
    }

    fun track(event: TrackingEvent) = trackEvent(event.name, mapOf("value" to event.value))

    companion object {
        // One shared instance, created with the companion; the constructor is private.
        private val instance = EventTracker()
        fun getInstance(): EventTracker = instance
    }
}
