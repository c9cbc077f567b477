/*
 * A mutable switch that remembers its default, and a singleton holding the app's switches. Their
 * state lives in memory only, so it is back to the defaults when the process starts.
 */
package com.weldaza.fma.feature.authentication.domain.interactor

/** A feature switch of the app's build. */
class FeatureFlag(private val defaultValue: Boolean) {
    var enabled: Boolean = defaultValue

    fun isEnabled(): Boolean = enabled

    /**
     * Restores the value given at construction, undoing any change to enabled.
     */
    fun reset() {
        enabled = defaultValue
    }
}

/** The app's feature switches. */
object FeatureFlagKey {
    /** Quick-picker locations ranked by distance (otherwise by the selected location's state). */
    val calendarEnabled = FeatureFlag(true)

    /** The quick picker in multi-location mode. */
    val multiLocationQuickPicker = FeatureFlag(true)

    /** The booked class shown as an item row on the success sheet (otherwise as a sentence). */
    val bookingSuccessClassItem = FeatureFlag(false)

    /**
     * Answers with the multi-location quick picker switch.
     */
    fun execute(): Boolean = multiLocationQuickPicker.isEnabled()
}
