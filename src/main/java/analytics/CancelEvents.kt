/*
 * Writes one info line through AppLogger for each step of cancelling an appointment or a class.
 * Each function formats every argument as name=value text, so null values print as "null". The
 * class form adds the analytics context after the region, plus the late-cancel and credit flags.
 * The appointment form adds a category instead.
 */
package analytics

import com.mindbodyonline.lumber.breadcrumb.NewRelicLog
import logging.AppLogger
import java.time.Duration
import java.time.ZoneId

/** Logs a step of an appointment cancellation (attempt, success, failure). */
fun logAppointmentCancel(
    breadcrumbRegion: String,
    breadcrumbType: NewRelicLog.BreadcrumbType,
    breadcrumbTag: String,
    actionBy: String,
    label: String,
    type: String?,
    error: String?,
    amount: Int,
    timezone: ZoneId,
    price: Double?,
    hasNotes: Boolean,
    duration: Duration,
    category: String?,
) {
    // The zone prints as its id and the duration in ISO-8601 form, for example PT1.5S.
    AppLogger.info(
        "$breadcrumbType $breadcrumbRegion [$breadcrumbTag] by=$actionBy label=$label type=$type error=$error " +
            "amount=$amount zone=$timezone price=$price notes=$hasNotes duration=$duration category=$category",
    )
}

/** Logs a step of a class cancellation (attempt, success, failure). */
fun logClassCancel(
    breadcrumbRegion: String,
    breadcrumbType: NewRelicLog.BreadcrumbType,
    analyticsContext: String,
    breadcrumbTag: String,
    actionBy: String,
    label: String,
    type: String?,
    error: String?,
    amount: Int,
    timezone: ZoneId,
    price: Double?,
    hasNotes: Boolean,
    isLateCancel: Boolean,
    isByCredit: Boolean,
    duration: Duration,
) {
    AppLogger.info(
        "$breadcrumbType $breadcrumbRegion/$analyticsContext [$breadcrumbTag] by=$actionBy label=$label type=$type " +
            "error=$error amount=$amount zone=$timezone price=$price notes=$hasNotes late=$isLateCancel " +
            "credit=$isByCredit duration=$duration",
    )
}
