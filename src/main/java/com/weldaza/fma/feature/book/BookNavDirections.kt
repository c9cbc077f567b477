/*
 * Builds the navigation actions that lead away from the book screen, each a NavDirections pairing
 * a destination action id with a Bundle of arguments. Callers use only the companion's factory
 * functions, which hide five private classes, one per action. Each class keeps its arguments as
 * read-only fields and builds a new Bundle every time arguments is read, under keys the receiving
 * destination must read with the same names. Object arguments go in as Parcelable when their type
 * implements it, otherwise as Serializable, and the failure for a type that is neither only
 * surfaces when the Bundle is built, not when the direction is created.
 */
package com.weldaza.fma.feature.book

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.weldaza.fma.R
import com.weldaza.fma.feature.authentication.AuthenticationActivity.StartMode
import com.weldaza.fma.feature.book.appointment.domain.model.PendingServiceData
import com.weldaza.fma.model.ClassSchedule
import com.weldaza.fma.model.SessionType
import java.io.Serializable

class BookNavDirections {
    companion object {
        /**
         * Returns the interface type, so callers depend only on actionId and arguments.
         */
        fun toClassDetail(
            classInstanceId: Long,
            siteId: Long,
            region: String,
            isEnrollment: Boolean,
            isModal: Boolean,
        ): NavDirections = ToClassDetailDirections(classInstanceId, siteId, region, isEnrollment, isModal)

        fun toSelectAppointmentActivity(
            pendingServiceData: PendingServiceData,
            useAppointmentAddOnsV2: Boolean,
        ): NavDirections = ToSelectAppointmentActivityDirections(pendingServiceData, useAppointmentAddOnsV2)

        fun toScheduleEnrollmentDetail(
            classSchedule: ClassSchedule,
            autoSignUp: Boolean,
        ): NavDirections = ToScheduleEnrollmentDetailDirections(classSchedule, autoSignUp)

        /**
         * Takes no flag; the Bundle from this action holds only the launch mode.
         */
        fun toAuthenticationActivity(launchMode: StartMode): NavDirections = ToAuthenticationActivityDirections(launchMode)

        fun toAppointmentBookableItems(
            sessionType: SessionType,
            useAppointmentAddOnsV2: Boolean,
        ): NavDirections = ToAppointmentBookableItemsDirections(sessionType, useAppointmentAddOnsV2)
    }

    /**
     * Holds the five values for the class detail action; equality and hashing cover all of them,
     * so two directions built from the same values compare equal.
     */
    private class ToClassDetailDirections(
        private val classInstanceId: Long,
        private val siteId: Long,
        private val region: String,
        private val isEnrollment: Boolean,
        private val isModal: Boolean,
    ) : NavDirections {
        override val actionId: Int = R.id.actionNavigationBookToClassDetail

        /**
         * A getter rather than a stored Bundle, so each read returns a fresh copy that callers may
         * change freely.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putLong("classInstanceId", this@ToClassDetailDirections.classInstanceId)
                putLong("siteId", this@ToClassDetailDirections.siteId)
                putString("region", this@ToClassDetailDirections.region)
                putBoolean("isEnrollment", this@ToClassDetailDirections.isEnrollment)
                putBoolean("isModal", this@ToClassDetailDirections.isModal)
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Compares exact runtime classes, so only another instance of this same class can be
            // equal.
            if (other == null || other::class != ToClassDetailDirections::class) return false

            other as ToClassDetailDirections
            if (this.classInstanceId != other.classInstanceId) return false
            if (this.siteId != other.siteId) return false
            if (this.region != other.region) return false
            if (this.isEnrollment != other.isEnrollment) return false
            if (this.isModal != other.isModal) return false

            return true
        }

        /**
         * For classInstanceId 1 and siteId 2 the first two steps give 1 and 33; then the region's
         * hash and each boolean, counted as 1 or 0, are folded in with the same factor 31.
         */
        override fun hashCode(): Int {
            var result = classInstanceId.hashCode()
            result = 31 * result + siteId.hashCode()
            result = 31 * result + region.hashCode()
            result = 31 * result + (if (isEnrollment) 1 else 0)
            result = 31 * result + (if (isModal) 1 else 0)
            return result
        }

        /**
         * Labels the output with the action name rather than the class name.
         */
        override fun toString(): String =
            "ActionNavigationBookToClassDetail(classInstanceId=$classInstanceId, siteId=$siteId, region=$region" +
                ", isEnrollment=$isEnrollment, isModal=$isModal)"
    }

    private class ToSelectAppointmentActivityDirections(
        private val pendingServiceData: PendingServiceData,
        private val useAppointmentAddOnsV2: Boolean,
    ) : NavDirections {
        override val actionId: Int = R.id.actionNavigationBookToSelectAppointmentActivity

        override val arguments: Bundle
            get() = Bundle().apply {
                // The type check runs on the declared class, so the branch is the same for every
                // instance; a type implementing both interfaces is stored as Parcelable because
                // that test comes first.
                if (Parcelable::class.java.isAssignableFrom(PendingServiceData::class.java)) {
                    putParcelable("pendingServiceData", this@ToSelectAppointmentActivityDirections.pendingServiceData as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(PendingServiceData::class.java)) {
                    putSerializable("pendingServiceData", this@ToSelectAppointmentActivityDirections.pendingServiceData as Serializable)
                } else {
                    // Thrown only when arguments is read, so an unsupported type would not fail at
                    // construction or in equals.
                    throw UnsupportedOperationException(PendingServiceData::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                putBoolean("useAppointmentAddOnsV2", this@ToSelectAppointmentActivityDirections.useAppointmentAddOnsV2)
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || other::class != ToSelectAppointmentActivityDirections::class) return false

            other as ToSelectAppointmentActivityDirections
            if (this.pendingServiceData != other.pendingServiceData) return false
            if (this.useAppointmentAddOnsV2 != other.useAppointmentAddOnsV2) return false

            return true
        }

        /**
         * Folds the object's hash and the flag; with a data hash of 2 and the flag true the result
         * is 2*31+1 = 63.
         */
        override fun hashCode(): Int =
            pendingServiceData.hashCode() * 31 + (if (useAppointmentAddOnsV2) 1 else 0)

        override fun toString(): String =
            "ActionNavigationBookToSelectAppointmentActivity(pendingServiceData=$pendingServiceData" +
                ", useAppointmentAddOnsV2=$useAppointmentAddOnsV2)"
    }

    /**
     * Carries a class schedule and an auto sign-up flag; equality depends on ClassSchedule's own
     * equals.
     */
    private class ToScheduleEnrollmentDetailDirections(
        private val classSchedule: ClassSchedule,
        private val autoSignUp: Boolean,
    ) : NavDirections {
        override val actionId: Int = R.id.actionNavigationBookToScheduleEnrollmentDetail

        override val arguments: Bundle
            get() = Bundle().apply {
                // Same Parcelable-first, then Serializable order as the other object arguments;
                // ClassSchedule must implement one of them or reading arguments throws.
                if (Parcelable::class.java.isAssignableFrom(ClassSchedule::class.java)) {
                    putParcelable("classSchedule", this@ToScheduleEnrollmentDetailDirections.classSchedule as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ClassSchedule::class.java)) {
                    putSerializable("classSchedule", this@ToScheduleEnrollmentDetailDirections.classSchedule as Serializable)
                } else {
                    throw UnsupportedOperationException(ClassSchedule::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                putBoolean("autoSignUp", this@ToScheduleEnrollmentDetailDirections.autoSignUp)
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || other::class != ToScheduleEnrollmentDetailDirections::class) return false

            other as ToScheduleEnrollmentDetailDirections
            if (this.classSchedule != other.classSchedule) return false
            if (this.autoSignUp != other.autoSignUp) return false

            return true
        }

        /**
         * With the flag false the result is just the schedule's hash times 31.
         */
        override fun hashCode(): Int =
            classSchedule.hashCode() * 31 + (if (autoSignUp) 1 else 0)

        override fun toString(): String =
            "ActionNavigationBookToScheduleEnrollmentDetail(classSchedule=$classSchedule, autoSignUp=$autoSignUp)"
    }

    /**
     * Single-argument action; equality and hashing reduce to those of the launch mode.
     */
    private class ToAuthenticationActivityDirections(
        private val launchMode: StartMode,
    ) : NavDirections {
        override val actionId: Int = R.id.actionNavigationBookToAuthenticationActivity

        /**
         * Unlike the other actions, no boolean is added, so this Bundle carries one entry when the
         * launch mode type is supported.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                if (Parcelable::class.java.isAssignableFrom(StartMode::class.java)) {
                    putParcelable("launchMode", this@ToAuthenticationActivityDirections.launchMode as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(StartMode::class.java)) {
                    putSerializable("launchMode", this@ToAuthenticationActivityDirections.launchMode as Serializable)
                } else {
                    throw UnsupportedOperationException(StartMode::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || other::class != ToAuthenticationActivityDirections::class) return false

            other as ToAuthenticationActivityDirections
            if (this.launchMode != other.launchMode) return false

            return true
        }

        /**
         * Returns the launch mode's hash unchanged, which stays consistent with equals comparing
         * only that field.
         */
        override fun hashCode(): Int = launchMode.hashCode()

        override fun toString(): String =
            "ActionNavigationBookToAuthenticationActivity(launchMode=$launchMode)"
    }

    /**
     * Has the same shape as the select appointment action, a stored object plus the add-ons flag,
     * but targets a different action id.
     */
    private class ToAppointmentBookableItemsDirections(
        private val sessionType: SessionType,
        private val useAppointmentAddOnsV2: Boolean,
    ) : NavDirections {
        override val actionId: Int = R.id.actionNavigationBookToAppointmentBookableItemsFragment

        override val arguments: Bundle
            get() = Bundle().apply {
                // The session type goes in under "sessionType"; the receiving destination has to
                // read that exact key.
                if (Parcelable::class.java.isAssignableFrom(SessionType::class.java)) {
                    putParcelable("sessionType", this@ToAppointmentBookableItemsDirections.sessionType as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(SessionType::class.java)) {
                    putSerializable("sessionType", this@ToAppointmentBookableItemsDirections.sessionType as Serializable)
                } else {
                    throw UnsupportedOperationException(SessionType::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                putBoolean("useAppointmentAddOnsV2", this@ToAppointmentBookableItemsDirections.useAppointmentAddOnsV2)
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || other::class != ToAppointmentBookableItemsDirections::class) return false

            other as ToAppointmentBookableItemsDirections
            // Both fields must match; two directions differing only in the flag are unequal, and
            // their hashes differ by exactly one.
            if (this.sessionType != other.sessionType) return false
            if (this.useAppointmentAddOnsV2 != other.useAppointmentAddOnsV2) return false

            return true
        }

        override fun hashCode(): Int =
            sessionType.hashCode() * 31 + (if (useAppointmentAddOnsV2) 1 else 0)

        /**
         * Labels the output with the action name rather than the private class name.
         */
        override fun toString(): String =
            "ActionNavigationBookToAppointmentBookableItemsFragment(sessionType=$sessionType" +
                ", useAppointmentAddOnsV2=$useAppointmentAddOnsV2)"
    }
}
