/*
 * Describes what a checkout is for as one parcelable value. Every field after the item type
 * defaults to null, so a point-of-sale checkout can leave out the booked-thing fields.
 */
package com.weldaza.fma.views.viewmodels

import android.os.Parcelable
import java.time.LocalDateTime
import kotlinx.parcelize.Parcelize

/**
 * What a checkout is for: its [checkoutType], the analytics [itemType] (AnalyticsValues.ItemTypes), the
 * booked thing it names, if any, and when that starts ([startDateTime], the location's wall time).
 */
@Parcelize
data class CheckoutCartItem(
    val checkoutType: CheckoutType,
    val itemType: String?,
    val appointment: CheckoutAppointment? = null,
    val classTypeObject: CheckoutNamed? = null,
    val classSchedule: CheckoutSchedule? = null,
    val startDateTime: LocalDateTime? = null,
) : Parcelable

/**
 * Holds only an optional display name, shared by the appointment, class type and schedule parts.
 */
@Parcelize
data class CheckoutNamed(val name: String?) : Parcelable

/** The appointment checked out: its type's name and, where the point-of-sale cart sells an option for it, its type's id. */
@Parcelize
data class CheckoutAppointment(val sessionType: CheckoutNamed?, val sessionTypeId: Long? = null) : Parcelable

@Parcelize
data class CheckoutSchedule(val classDescription: CheckoutNamed?) : Parcelable
