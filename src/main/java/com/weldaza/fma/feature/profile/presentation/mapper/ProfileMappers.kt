/*
 * Turns a VisitEntity into display strings and view states for the profile screen. Each small
 * formatter branches on whether the visit has a full start and end schedule or only a date. Where
 * a part does not apply to that kind of visit, the formatter returns an empty string, so its
 * result can go straight into a text field. toProfileState and toReservationDetails both gather
 * these formatters, together with toReservationInfo and formatStaff, into one state object. They
 * differ in how the right-hand action is chosen and in the waitlist and substitute data that only
 * the details state carries.
 */
package com.weldaza.fma.feature.profile.presentation.mapper

import action.ReservationAction
import android.content.Context
import app.time.AppLocale
import app.time.TimeFormats
import app.time.clockBetween
import app.time.formatBetween
import app.time.formatInstantSafe
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.BookingItem
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.core.domain.ClassInstructor
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.domain.WaitlistState
import com.weldaza.fma.feature.profile.presentation.ExploreActionState
import com.weldaza.fma.feature.profile.presentation.LoadState
import com.weldaza.fma.feature.profile.presentation.PreviousVisitView
import com.weldaza.fma.feature.profile.presentation.ReservationDetailsState
import com.weldaza.fma.feature.profile.presentation.ReservationInfo
import com.weldaza.fma.feature.profile.presentation.ScheduleHeader
import com.weldaza.fma.feature.profile.presentation.ScheduleListItem
import metrics.VisitMetricsEntity
import timing.ClassTimeRules
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.TextStyle
import java.util.Locale

/**
 * Every instructor variant except Unassigned yields the same resource string wrapped around the
 * formatted staff name, so the variants differ here only in whether a name is shown. Unassigned
 * gives an empty string.
 */
internal fun VisitEntity.formatStaff(context: Context): String {
    return when (val s = staffState) {
        is ClassInstructor.Unassigned -> ""
        is ClassInstructor.Primary -> {
            val staffName = StaffNameFormatter.format(s.staff)
            context.getString(R.string.reservation_confirmation_with_staff, staffName)
        }
        is ClassInstructor.Substitute -> {
            val staffName = StaffNameFormatter.format(s.staff)
            context.getString(R.string.reservation_confirmation_with_staff, staffName)
        }
        is ClassInstructor.Assistant -> {
            val staffName = StaffNameFormatter.format(s.staff)
            context.getString(R.string.reservation_confirmation_with_staff, staffName)
        }
        is ClassInstructor.Assigned -> {
            val staffName = StaffNameFormatter.format(s.staff)
            context.getString(R.string.reservation_confirmation_with_staff, staffName)
        }
    }
}

/**
 * Returns the VisitMetricsEntity from a visit's details if available.
 */
internal fun VisitEntity.getPlaceOrNull(): VisitMetricsEntity? {
    // Only class bookings carry metrics, so any other kind of details returns null.
    val classItem = details as? BookingItem.ClassItem ?: return null
    return classItem.classDetails.visitMetricsEntity
}

/**
 * True if the visit's end (or its date, for date-only visits) is after now.
 */
internal fun VisitEntity.isFutureDate(): Boolean {
    // Timed visits compare their end time with now, so a class that has started but not yet ended
    // still counts as future. A date-only visit dated today is not after today, so it returns
    // false.
    return when (val sd = dateTime) {
        is ClassDateTime.ScheduleDateTime -> sd.endTime.isAfter(ZonedDateTime.now())
        is ClassDateTime.DateOnlySchedule -> sd.date.isAfter(LocalDate.now())
    }
}

/**
 * Date-only visits get the date alone, and timed visits get the date with the start time, both in
 * AppLocale. A null from TimeFormats becomes an empty string.
 */
internal fun VisitEntity.formatDateTime(): String {
    return when (val sd = dateTime) {
        is ClassDateTime.DateOnlySchedule -> TimeFormats.formatDate(sd.date, AppLocale.getLocale())
        is ClassDateTime.ScheduleDateTime -> TimeFormats.formatDateTime(sd.startTime, AppLocale.getLocale())
    } ?: ""
}

/**
 * For a timed visit the formatBetween result is wrapped as "(" + span + ")". A date-only visit
 * gives an empty string with no parentheses. Callers pass false for the short form and true for
 * the full description.
 */
internal fun VisitEntity.formatDurationInParens(isDurationDescription: Boolean = false): String {
    return when (val sd = dateTime) {
        is ClassDateTime.ScheduleDateTime ->
            "("+formatBetween(sd.startTime, endTime = sd.endTime, isDurationDescription = isDurationDescription)+")"
        is ClassDateTime.DateOnlySchedule -> null
    } ?: ""
}

/**
 * Gives the clock range from start to end for timed visits, and an empty string for date-only
 * visits.
 */
internal fun VisitEntity.formatSubtitle(): String {
    return when (val sd = dateTime) {
        is ClassDateTime.ScheduleDateTime -> clockBetween(sd.startTime, endTime = sd.endTime)
        is ClassDateTime.DateOnlySchedule -> ""
    }
}

/**
 * Timed visits return the start time without a date. Date-only visits return the localized string
 * from chat_time_today.
 */
internal fun VisitEntity.formatLocation(context: Context): String {
    return when (val sd = dateTime) {
        is ClassDateTime.ScheduleDateTime -> {
            TimeFormats.formatShort(sd.startTime, showDate = false)
        }
        is ClassDateTime.DateOnlySchedule -> {
            context.getString(R.string.chat_time_today)
        }
    } ?: ""
}

/**
 * The start instant is formatted in the time zone of the visit's location rather than the device
 * zone.
 */
internal fun VisitEntity.formatTimeOfDay(): String {
    return when (val sd = dateTime) {
        is ClassDateTime.ScheduleDateTime -> formatInstantSafe(sd.startTime.toInstant(), location.timeZone.id)
        is ClassDateTime.DateOnlySchedule -> null
    } ?: ""
}

/**
 * The start is converted to the location's zone before the weekday is read, so a class near
 * midnight reports the day at the venue. The name uses the device default Locale, not AppLocale.
 */
internal fun VisitEntity.getWeekdayName(): String {
    return when (val sd = dateTime) {
        is ClassDateTime.ScheduleDateTime ->
            sd.startTime.withZoneSameInstant(location.timeZone).dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault())
        is ClassDateTime.DateOnlySchedule -> null
    } ?: ""
}

/**
 * The empty-schedule header has a blank subtitle and a button whose label comes from resources.
 */
internal fun ScheduleListItem.Empty.createEmptyScheduleState(context: Context): ScheduleHeader {
    return ScheduleHeader(
        title = context.getString(R.string.schedule_empty_header),
        subtitle = "",
        rightAction = ExploreActionState.Button(context.getString(R.string.schedule_empty_button_action_label))
    )
}

/**
 * The rating load state selects the action: Loaded gives Explore, Failed gives Details, and
 * Loading or any other state gives None. The same ratingState is also passed on as
 * loadRatingState.
 */
internal fun VisitEntity.toProfileState(context: Context): PreviousVisitView {
    val actionType: ReservationAction = when (ratingState) {
        is LoadState.Loading -> ReservationAction.None
        is LoadState.Loaded -> ReservationAction.Explore(context)
        is LoadState.Failed -> ReservationAction.Details(context)
        else -> ReservationAction.None
    }
    // The two duration fields differ only in the isDurationDescription flag. Fields built from the
    // formatters are empty strings when they do not apply to this kind of visit.
    return PreviousVisitView(
        id = siteVisitId,
        date = formatDateTime(),
        location = formatLocation(context),
        time = formatTimeOfDay(),
        day = getWeekdayName(),
        hourAbreviated = formatDurationInParens(),
        hourFull = formatDurationInParens(isDurationDescription = true),
        classTitle = name,
        coachName = formatStaff(context),
        roomName = location.name,
        reservation = toReservationInfo(),
        rightAction = actionType,
        loadRatingState = ratingState,
        subLocation = formatSubtitle(),
        useTimeAmPmFormat = ClassTimeRules.usesAmPm(dateTime),
        useDateOnlyFormat = ClassTimeRules.isDateOnly(dateTime),
        locationId = location.id,
        visitMetrics = getPlaceOrNull()
    )
}

/**
 * Returns null for non-class details, or when the class has no spot reservation.
 */
internal fun VisitEntity.toReservationInfo(): ReservationInfo? {
    val classItem = details as? BookingItem.ClassItem ?: return null
    return classItem.classDetails.spotReservation?.let {
        ReservationInfo(
            id = it.f(),
            spotLabel = it.c(),
            isSameDayCancellable = it.d()
        )
    }
}

/**
 * Works for both class and appointment bookings. Class-only data such as the waitlist and the
 * substitute flag fall back to defaults when there are no class details.
 */
internal fun VisitEntity.toReservationDetails(context: Context): ReservationDetailsState {
    val classDetails = (details as? BookingItem.ClassItem)?.classDetails

    // Missing class details and missing waitlisting both count as NotWaitlisted.
    val waitlistEntity = classDetails?.waitlisting ?: WaitlistState.NotWaitlisted
    val waitlistDomain = (waitlistEntity as? WaitlistState.Waitlisted)?.entry
    // Position 0 stands for "no waitlist entry". Only a positive position produces text, so for
    // example 3 becomes "#3".
    val waitListPosition = waitlistDomain?.position ?: 0
    val waitListPositionText =
        if (waitListPosition > 0) String.format(Locale.getDefault(), "#%1\$d", waitListPosition) else ""

    // The when covers both booking kinds, so the cancellability status is read for appointments as
    // well as classes.
    val status = when (val d = details) {
        is BookingItem.ClassItem -> d.classDetails.cancellabilityStatus
        is BookingItem.AppointmentItem -> d.appointmentDetails.cancellabilityStatus
    }
    val cancellabilityAction = ReservationAction.Cancellability(status, context)

    val isNotWaitlisted = waitlistEntity == WaitlistState.NotWaitlisted

    // Here rightAction is always the cancellability action, and reservationStatus is fixed to
    // None.
    return ReservationDetailsState(
        date = formatDateTime(),
        location = formatLocation(context),
        time = formatTimeOfDay(),
        day = getWeekdayName(),
        hourAbreviated = formatDurationInParens(),
        hourFull = formatDurationInParens(isDurationDescription = true),
        waitListPosition = waitListPositionText,
        classTitle = name,
        coachName = formatStaff(context),
        isSubstitute = classDetails?.substituteStaff ?: false,
        roomName = location.name,
        reservation = toReservationInfo(),
        rightAction = cancellabilityAction,
        reservationStatus = ReservationAction.None
    )
}
