/*
 * Extension members that let the appointment details screen read shared types in its own terms.
 * They read booking switches off CartUpdate, the location's notice off ContactInfo and a bookable
 * end time off ScheduleItem. The rest are fixed analytics names for regions, actions and the
 * screen, a logEvent overload that packs the screen's details into one log call, and helpers that
 * map a confirmation dialog to its event statuses.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import analytics.AnalyticsEvents
import analytics.AnalyticsLogger
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import com.weldaza.fma.core.domain.CartUpdate
import com.weldaza.fma.core.domain.ContactInfo
import com.weldaza.fma.model.ScheduleItem
import java.time.LocalDateTime
import tracking.ConfirmationDialogState
import tracking.EventStatusMessages

// The appointment details screen's readings of shared types and its analytics names.

val CartUpdate.canCancel: Boolean get() = isCancellationEnabled
/**
 * Checking out follows only the online-booking switch.
 */
val CartUpdate.isCheckingOut: Boolean get() = isOnlineBookingEnabled

/** The location's notice to clients. */
val ContactInfo.statusMessage: String get() = comments

/** The end of a free range taken from the bookable times (null for a booked visit). */
val ScheduleItem.localBookableEndDateTime: LocalDateTime? get() = if (bookableTimes != null) localEndDateTime else null

/**
 * Regions, action names and the screen name are fixed strings, so changing one changes the name
 * analytics receives.
 */
fun AnalyticsEvents.BreadcrumbRegion.bookableAppointment() = "bookable_appointment"
fun AnalyticsEvents.BreadcrumbRegion.unbookableAppointment() = "unbookable_appointment"
fun AnalyticsEvents.BreadcrumbRegion.cancelAppointment() = "appointment_cancel"
fun AnalyticsEvents.ActionNames.Companion.bookableAction() = "book"
fun AnalyticsEvents.ActionNames.Companion.unbookableAction() = "request"
fun AnalyticsEvents.ActionNames.Companion.cancelAction() = "cancel"
fun AnalyticsEvents.ActionNames.Companion.lateCancelAction() = "late_cancel"
fun AnalyticsEvents.Screens.appointmentDetails() = AnalyticsEvents.Screens.Screen("appointment_details")

/**
 * Every argument becomes one key-value pair in a single log call, and nulls are passed as they
 * are. For example, no action and no errorMessage still send "action" and "error" with null
 * values. screenName takes Any, and screen is reduced to its name.
 */
fun AnalyticsLogger.logEvent(
    screenName: Any,
    breadcrumbType: BreadcrumbType,
    region: String,
    screen: AnalyticsEvents.Screens.Screen,
    action: String? = null,
    status: String? = null,
    errorMessage: String? = null,
    screenType: Int?,
    appointmentDetails: String?,
    hasSelectedRelatedUser: Boolean,
    hasNotes: Boolean,
    daysAway: Int?,
    addOnsShown: Int?,
) = log(
    region, breadcrumbType, "screenName" to screenName, "screen" to screen.name, "action" to action, "status" to status,
    "error" to errorMessage, "screenType" to screenType, "appointment" to appointmentDetails,
    "relatedUser" to hasSelectedRelatedUser, "notes" to hasNotes, "days" to daysAway, "addOns" to addOnsShown,
)

/**
 * The receiver is never read; each helper returns a fixed status constant.
 */
fun ConfirmationDialogState.started() = EventStatusMessages.STARTED
fun ConfirmationDialogState.succeeded() = EventStatusMessages.COMPLETE
fun ConfirmationDialogState.failed() = EventStatusMessages.FAILED
