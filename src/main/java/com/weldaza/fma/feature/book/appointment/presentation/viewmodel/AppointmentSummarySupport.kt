/*
 * Adapts the cart's data types and the app's use cases to what the appointment summary reads. It
 * provides an eligibility result, shorter property names on reference details and cancellation
 * policy, lenient date parsing, and a breadcrumb logger with fixed attribute keys. Everything here
 * is an extension or a data class, and none of it holds state.
 */
package com.weldaza.fma.feature.book.appointment.presentation.viewmodel

import analytics.AnalyticsLogger
import com.lorrenor.consplat.data.BusinessLocation
import com.lorrenor.consplat.data.ReferenceDetails
import com.lorrenor.consplat.data.ServiceGroup
import com.lorrenor.consplat.data.ServiceGroupCancellationPolicy
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import com.weldaza.fma.feature.common.text.StringUtils
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

// The appointment summary's readings of the cart's and the app's shared types.

/** Whether the client may book ([isAllowed], else [message]) and has what the business needs ([isEligible]). */
data class SubscriberEligibility(val isAllowed: Boolean, val message: String?, val isEligible: Boolean, val missingFields: List<String>)

/**
 * Calls execute() once. A client who isn't subscribed gets the fixed sign-in message, and a
 * subscribed one gets a null message. isEligible and missingFields come straight from the result.
 */
suspend fun GetSubscriberClientHasRequiredInfo.eligibility(): SubscriberEligibility = execute().let {
    SubscriberEligibility(it.isSubscribed, if (it.isSubscribed) null else "Sign in to book", it.hasRequiredInfo(), it.missingFields)
}

val ReferenceDetails.location: BusinessLocation? get() = businessLocation
val ServiceGroup.name: String? get() = label

val ServiceGroupCancellationPolicy.cancellationWindowMinutes: Int? get() = earlyCancelOffsetMinutes
val ServiceGroupCancellationPolicy.allowClientsToCancel: Boolean? get() = consumerCancellationEnabled
val ServiceGroupCancellationPolicy.lateCancelFee: Double? get() = lateCancelCharges
val ServiceGroupCancellationPolicy.earlyCancelFee: Double? get() = earlyCancelCharges

/** A date-time written without a zone, read as one in [timeZone]. */
fun StringUtils.parseZonedDateTime(text: String, formatter: DateTimeFormatter, timeZone: String): ZonedDateTime? =
    runCatching { ZonedDateTime.parse(text, formatter.withZone(ZoneId.of(timeZone))) }.getOrNull()

/**
 * Both parsers return null instead of throwing when the text doesn't match the formatter.
 * parseZonedDateTime also returns null for an unknown zone id, because ZoneId.of throws there and
 * runCatching catches it.
 */
fun StringUtils.parseLocalDate(date: String, formatter: DateTimeFormatter): LocalDate? =
    runCatching { LocalDate.parse(date, formatter) }.getOrNull()

/**
 * Every attribute is passed, null ones included, under the short keys listed. For example,
 * addOnsCount 2 is sent as "addOns" to 2.
 */
fun AnalyticsLogger.logBreadcrumb(
    name: String,
    type: BreadcrumbType,
    action: String?,
    status: String?,
    errorMessage: String?,
    bookingChannel: String?,
    appointmentDay: String?,
    isBringingFriends: Boolean,
    waivedConsent: Boolean,
    addOnsCount: Int,
    daysAppointmentIsAway: Int?,
) = log(
    name, type, "action" to action, "status" to status, "error" to errorMessage, "channel" to bookingChannel,
    "day" to appointmentDay, "friends" to isBringingFriends, "hasNote" to waivedConsent, "addOns" to addOnsCount,
    "days" to daysAppointmentIsAway,
)
