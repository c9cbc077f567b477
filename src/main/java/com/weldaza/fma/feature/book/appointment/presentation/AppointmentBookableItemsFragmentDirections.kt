/*
 * Builds the navigation action from the bookable items screen to the appointment detail screen.
 * The private constructor leaves the companion factory as the only way to create it. The factory
 * stores six values in a private NavDirections object. That object packs them into a fresh Bundle
 * under fixed keys each time arguments is read. Its equals and hashCode compare those same six
 * values, so two actions with equal arguments count as equal.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.weldaza.fma.R
import com.weldaza.fma.model.ScheduleItem
import java.io.Serializable

class AppointmentBookableItemsFragmentDirections private constructor() {
    /**
     * Holds the values as passed; nothing is written to a Bundle until arguments is read.
     */
    private class ToAppointmentDetailAction(
        private val appointmentVisitId: Long,
        private val siteId: Long,
        private val locationId: Long,
        private val region: String?,
        private val scheduleItem: ScheduleItem?,
        private val isModal: Boolean
    ) : NavDirections {
        override val actionId: Int get() {
            return R.id.action_appointmentBookableItemsFragment_to_appointmentDetailFragment
        }

        /**
         * A new Bundle is built on every read, so changes made to a returned Bundle do not reach
         * later reads.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putLong(
                "appointmentVisitId",
                appointmentVisitId
            )
            result.putLong("siteId", siteId)
            result.putLong(
                "locationId",
                locationId
            )
            // The type check picks the Bundle method at runtime. If ScheduleItem were neither
            // Parcelable nor Serializable, no scheduleItem key would be written at all. A null
            // scheduleItem is stored as a null value under the key.
            if (Parcelable::class.java.isAssignableFrom(ScheduleItem::class.java)) {
                result.putParcelable("scheduleItem", scheduleItem as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(ScheduleItem::class.java)) {
                result.putSerializable("scheduleItem", scheduleItem as Serializable?)
            }
            result.putBoolean("isModal", isModal)
            result.putString("region", region)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ToAppointmentDetailAction) {
                return false
            }
            val that = other
            return appointmentVisitId == that.appointmentVisitId
                    && siteId == that.siteId
                    && locationId == that.locationId
                    && region == that.region
                    && scheduleItem == that.scheduleItem
                    && isModal == that.isModal
        }

        override fun hashCode(): Int {
            // Each field is folded in by multiplying the running total by 31 and adding the
            // field's hash, with a null counting as 0 and isModal as 1 or 0. For example, a total
            // of 5 with isModal true becomes 5 * 31 + 1 = 156.
            var result: Int = appointmentVisitId.hashCode()
            result = 31 * result + siteId.hashCode()
            result = 31 * result + locationId.hashCode()
            result = 31 * result + (region?.hashCode() ?: 0)
            result = 31 * result + (scheduleItem?.hashCode() ?: 0)
            result = 31 * result + (if (isModal) 1 else 0)
            return result
        }

        override fun toString(): String {
            return ("ActionAppointmentBookableItemsFragmentToAppointmentDetailFragment(appointmentVisitId=" + appointmentVisitId
                    + ", siteId=" + siteId
                    + ", locationId=" + locationId
                    + ", region=" + region
                    + ", scheduleItem=" + scheduleItem
                    + ", isModal=" + isModal
                    + ")")
        }
    }

    companion object {
        fun toAppointmentDetail(
            appointmentVisitId: Long,
            siteId: Long,
            locationId: Long,
            region: String?,
            scheduleItem: ScheduleItem?,
            isModal: Boolean
        ): NavDirections {
            return ToAppointmentDetailAction(
                appointmentVisitId,
                siteId,
                locationId,
                region,
                scheduleItem,
                isModal
            )
        }
    }
}
