/*
 * Typed launch arguments for the appointment selection activity, holding the pending service data
 * and the add-ons flag. toBundle writes them under fixed keys, choosing putParcelable or
 * putSerializable by the runtime type of PendingServiceData. fromBundle reads the same keys back,
 * so the key strings in both methods must stay in step. equals and hashCode cover both fields.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.weldaza.fma.feature.book.appointment.domain.model.PendingServiceData
import java.io.Serializable

class SelectAppointmentActivityArgs(
    val pendingServiceData: PendingServiceData,
    val useAppointmentAddOnsV2: Boolean
) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()

        // This argument is required, so a type that fits neither interface throws rather than
        // being left out as an optional value would be.
        if (Parcelable::class.java.isAssignableFrom(PendingServiceData::class.java)) {
            result.putParcelable("pendingServiceData", pendingServiceData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PendingServiceData::class.java)) {
            result.putSerializable("pendingServiceData", pendingServiceData as Serializable)
        } else {
            throw UnsupportedOperationException(PendingServiceData::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }

        result.putBoolean("useAppointmentAddOnsV2", useAppointmentAddOnsV2)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is SelectAppointmentActivityArgs) return false
        return pendingServiceData == other.pendingServiceData && useAppointmentAddOnsV2 == other.useAppointmentAddOnsV2
    }

    override fun hashCode(): Int {
        var result = pendingServiceData.hashCode()
        // For example, a service data hash of 10 gives 310 with the flag false and 311 with it
        // true.
        result = 31 * result + (if (useAppointmentAddOnsV2) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SelectAppointmentActivityArgs(pendingServiceData=$pendingServiceData, useAppointmentAddOnsV2=$useAppointmentAddOnsV2)"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SelectAppointmentActivityArgs {
            // Setting the class loader to this class's loader lets the Bundle unmarshal
            // app-defined Parcelable classes when the value is read.
            bundle.classLoader = SelectAppointmentActivityArgs::class.java.classLoader

            val pendingServiceData: PendingServiceData
            if (!bundle.containsKey("pendingServiceData")) {
                throw IllegalArgumentException("Required argument \"pendingServiceData\" is missing and does not have an android:defaultValue")
            } else {
                if (!Parcelable::class.java.isAssignableFrom(PendingServiceData::class.java) && !Serializable::class.java.isAssignableFrom(PendingServiceData::class.java)) {
                    throw UnsupportedOperationException(PendingServiceData::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                } else {
                    // A key that is present but holds null still passes containsKey, so the elvis
                    // throw is what enforces non-null.
                    pendingServiceData = bundle.get("pendingServiceData") as PendingServiceData?
                        ?: throw IllegalArgumentException("Argument \"pendingServiceData\" is marked as non-null but was passed a null value.")
                }
            }

            val useAppointmentAddOnsV2: Boolean
            if (!bundle.containsKey("useAppointmentAddOnsV2")) {
                throw IllegalArgumentException("Required argument \"useAppointmentAddOnsV2\" is missing and does not have an android:defaultValue")
            } else {
                // containsKey is checked first because getBoolean returns false for a missing key
                // instead of failing.
                useAppointmentAddOnsV2 = bundle.getBoolean("useAppointmentAddOnsV2")
            }

            return SelectAppointmentActivityArgs(pendingServiceData, useAppointmentAddOnsV2)
        }
    }
}
