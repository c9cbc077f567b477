package com.weldaza.fma.feature.authentication.domain.interactor

/** A feature switch of the app's build. */
class FeatureFlag(private val defaultValue: Boolean) {
    var enabled: Boolean = defaultValue

    fun isEnabled(): Boolean = enabled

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

    fun execute(): Boolean = multiLocationQuickPicker.isEnabled()
}
