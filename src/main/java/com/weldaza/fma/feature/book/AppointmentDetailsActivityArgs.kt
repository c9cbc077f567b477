/*
 * Carries the four values an appointment details screen needs across a Bundle, as NavArgs.
 * toBundle writes them under fixed string keys and fromBundle reads the same keys back, so the two
 * must stay in step: renaming a key in one breaks the other. The three ids are required when
 * reading, while a missing region falls back to an empty string instead of failing.
 */
package com.weldaza.fma.feature.book

import android.os.Bundle
import androidx.navigation.NavArgs

class AppointmentDetailsActivityArgs(
    val appointmentVisitId: Long,
    val siteId: Long,
    val locationId: Long,
    val region: String
) : NavArgs {
    /**
     * Builds a new Bundle on each call, so a caller can change the result without affecting this
     * object.
     */
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putLong("appointmentVisitId", this.appointmentVisitId)
        __result.putLong("siteId", this.siteId)
        __result.putLong("locationId", this.locationId)
        __result.putString("region", this.region)
        return __result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as AppointmentDetailsActivityArgs

        if (appointmentVisitId != other.appointmentVisitId) return false
        if (siteId != other.siteId) return false
        if (locationId != other.locationId) return false
        if (region != other.region) return false

        return true
    }

    /**
     * Folds each field into a running total with factor 31; for ids 1, 2 and 3 the first three
     * steps give 1, 33 and 1026 before the region's hash is folded in.
     */
    override fun hashCode(): Int {
        var __result = appointmentVisitId.hashCode()
        __result = 31 * __result + siteId.hashCode()
        __result = 31 * __result + locationId.hashCode()
        __result = 31 * __result + region.hashCode()
        return __result
    }

    override fun toString(): String {
        return "AppointmentDetailsActivityArgs(" +
                "appointmentVisitId=$appointmentVisitId" +
                ", siteId=$siteId" +
                ", locationId=$locationId" +
                ", region=$region" +
                ")"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AppointmentDetailsActivityArgs {
            // Sets the class loader before any value is read out of the bundle.
            bundle.classLoader = AppointmentDetailsActivityArgs::class.java.classLoader
            val appointmentVisitId : Long
            if (bundle.containsKey("appointmentVisitId")) {
              // containsKey only checks presence; a key holding a non-Long value makes getLong
              // return 0 instead of throwing.
              appointmentVisitId = bundle.getLong("appointmentVisitId")
            } else {
              throw IllegalArgumentException("Required argument \"appointmentVisitId\" is missing and does not have an android:defaultValue")
            }
            val siteId : Long
            if (bundle.containsKey("siteId")) {
              siteId = bundle.getLong("siteId")
            } else {
              throw IllegalArgumentException("Required argument \"siteId\" is missing and does not have an android:defaultValue")
            }
            val locationId : Long
            if (bundle.containsKey("locationId")) {
              locationId = bundle.getLong("locationId")
            } else {
              throw IllegalArgumentException("Required argument \"locationId\" is missing and does not have an android:defaultValue")
            }
            // Unlike the ids, region is optional: an absent key yields an empty string, but a key
            // present with a null value throws.
            val region : String
            if (bundle.containsKey("region")) {
              region = bundle.getString("region") ?:
                  throw IllegalArgumentException("Argument \"region\" is marked as non-null but was passed a null value.")
            } else {
              region = ""
            }
            return AppointmentDetailsActivityArgs(appointmentVisitId, siteId, locationId, region)
        }
    }
}
