/*
 * Builds the NavDirections for the profile schedule's three destinations by hand, pairing each
 * action id with a Bundle of its arguments. The Bundle keys and value types must match the
 * argument names and types that each destination reads.
 */
package com.weldaza.fma.feature.profile

import android.os.Bundle
import androidx.navigation.NavDirections
import com.weldaza.fma.R
import com.weldaza.fma.feature.performancemetrics.presentation.state.PerformanceMetricsScreenArgs

/** Where the schedule's rows lead, in the style of generated navigation directions. */
class ProfileScheduleDirections private constructor() {
    /**
     * Private, so callers can only build directions through the factory functions below.
     */
    private data class Directions(override val actionId: Int, override val arguments: Bundle) : NavDirections

    companion object {
        fun appointmentDetails(siteVisitId: Long, locationId: Long, locationName: String, screen: String): NavDirections =
            Directions(
                R.id.actionProfileScheduleToAppointmentDetails,
                Bundle().apply {
                    putLong("siteVisitId", siteVisitId)
                    putLong("locationId", locationId)
                    putString("locationName", locationName)
                    putString("screen", screen)
                },
            )

        fun classDetails(classInstanceId: Long, locationId: Long, siteId: Long, region: String, screen: String): NavDirections = Directions(
            R.id.actionProfileScheduleToClassDetails,
            Bundle().apply {
                putLong("classInstanceId", classInstanceId)
                putLong("locationId", locationId)
                putLong("siteId", siteId)
                putString("region", region)
                putString("screen", screen)
            },
        )

        /**
         * The whole argument object travels as one Parcelable under the key "args".
         */
        fun performanceMetrics(args: PerformanceMetricsScreenArgs): NavDirections = Directions(
            R.id.actionProfileScheduleToPerformanceMetrics,
            Bundle().apply { putParcelable("args", args) },
        )
    }
}
