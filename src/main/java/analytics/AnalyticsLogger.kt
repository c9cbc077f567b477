/*
 * Writes analytics as info lines to the Android log under the tag "Analytics". Most breadcrumb
 * methods pack their arguments into name-value pairs and pass them to log, which drops the null
 * ones. The long class-booking logBreadcrumb, the metric, filter and date lines, and the top-level
 * logEvent format their own text. The top-level functions let callers log without naming the
 * object. logBreadcrumb is overloaded, so the argument types pick which line is written.
 */
package analytics

import analytics.constants.ActionName
import android.util.Log
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import tracking.CartInitValues
import tracking.EventSource
import tracking.ExperimentEvent

/** Writes feature breadcrumbs and experiment events to the log. */
object AnalyticsLogger {
    /**
     * Here name and error are left out of the line when null, so it shows only the fields given;
     * every flag and count is always written, false and 0 included.
     */
    fun logBreadcrumb(
        region: String,
        type: BreadcrumbType,
        screen: String,
        action: AnalyticsEvents.AnalyticsUser,
        category: String,
        name: String? = null,
        error: String? = null,
        isFavorite: Boolean = false,
        locCount: Int = 0,
        resultCount: Int = 0,
        permissionEnabled: Boolean = false,
    ) = log(
        region, type, "screen" to screen, "action" to action, "category" to category, "name" to name, "error" to error,
        "favorite" to isFavorite, "locations" to locCount, "results" to resultCount, "permission" to permissionEnabled,
    )

    /** A user's action on a screen. */
    fun trackAction(screen: String, action: Any) =
        log(screen, BreadcrumbType.INTERACTION, "action" to action)

    /** A milestone of [count] visits celebrated on a screen. */
    fun trackMilestone(screen: String, count: Int, name: String) =
        log(screen, BreadcrumbType.INTERACTION, "milestone" to name, "count" to count)

    /**
     * The mobile flag is left out of the line when it is null.
     */
    fun logLocationQuickPickerView(
        breadcrumbRegion: String, breadcrumbType: BreadcrumbType, screen: String, action: AnalyticsEvents.AnalyticsUser,
        eligibleLocations: Int, selectedLocations: Int, mobileDevice: Boolean?,
    ) = log(breadcrumbRegion, breadcrumbType, "screen" to screen, "action" to action, "eligible" to eligibleLocations,
        "selected" to selectedLocations, "mobile" to mobileDevice)

    /**
     * This takes the counts as selected then eligible, the reverse of logLocationQuickPickerView,
     * and passes them in that method's order, so both views log eligible and selected alike.
     */
    fun logMultiLocationSelectorView(
        breadcrumbRegion: String, breadcrumbType: BreadcrumbType, screen: String, action: AnalyticsEvents.AnalyticsUser,
        selectedLocations: Int, eligibleLocations: Int, mobileDevice: Boolean?,
    ) = logLocationQuickPickerView(breadcrumbRegion, breadcrumbType, screen, action, eligibleLocations, selectedLocations, mobileDevice)

    /**
     * Joins the non-null pairs with ", " as name=value, after the type and region; for example
     * ("screen" to "home", "error" to null) ends in "screen=home". It is internal so that the
     * top-level logBreadcrumb below can reach it.
     */
    internal fun log(region: String, type: BreadcrumbType, vararg attributes: Pair<String, Any?>) {
        Log.i("Analytics", "$type $region " + attributes.filter { it.second != null }.joinToString { "${it.first}=${it.second}" })
    }

    private const val TAG = "Analytics"

    /**
     * This overload writes one formatted line for class bookings and, unlike log, keeps null
     * values: a missing programId prints as program=null. The subscriber name is shown only when
     * hasSubscriberName is true, and "-" otherwise.
     */
    fun logBreadcrumb(
        name: String,
        type: BreadcrumbType,
        context: String,
        source: EventSource,
        action: ActionName,
        user: String,
        status: CartInitValues,
        errorMessage: String?,
        programId: Long?,
        className: String?,
        isFamilyBooking: Boolean,
        isLivestream: Boolean,
        isPickASpot: Boolean,
        isInProgress: Boolean,
        descriptionId: Long?,
        numberOfLocations: Int? = null,
        hasSubscriberName: Boolean = false,
        subscriberName: String? = null,
    ) {
        Log.i(
            TAG,
            "$type $name [$context/${action.value}/$user] ${status.value} class=${source.id} " +
                "program=$programId name=$className desc=$descriptionId family=$isFamilyBooking " +
                "livestream=$isLivestream spot=$isPickASpot busy=$isInProgress locations=$numberOfLocations " +
                "subscriber=${if (hasSubscriberName) subscriberName else "-"} error=$errorMessage"
        )
    }

    /**
     * Logs the action's name through logEvent, as "screen: name".
     */
    fun logAction(screen: String, action: AnalyticsEvents.AnalyticsUser) = logEvent(screen, action.name)

    /**
     * Writes the section, context and screen as one slash-separated path.
     */
    fun logScreenView(section: String, context: String, screen: String) = Log.i(TAG, "view $section/$context/$screen")

    fun logServiceSelection(actionName: AnalyticsEvents.AnalyticsUser, mobileContext: String, screenName: String) =
        Log.i(TAG, "$screenName ${actionName.name} context=$mobileContext")

    /** A stopped timer of [name]: how long the step took, with its values. */
    fun logMetrics(name: com.weldaza.fma.core.feature.analytics.metrics.MetricsName, timer: metrics.MetricsTracker.Timer) =
        Log.i(TAG, "metrics $name ${timer.elapsedTime}ms ${timer.values}")

    /**
     * Logs how many staff were chosen out of those offered in the picker, for example 2/5.
     */
    fun logStaffFilter(screenName: String, userChoice: String, staffSelectedCount: Int, staffPickerCount: Int) =
        Log.i(TAG, "$screenName staff filter $userChoice $staffSelectedCount/$staffPickerCount")

    /**
     * daysFromToday and dayOfWeek print as null when they are not given.
     */
    fun logBookableTimesDateSelected(screenName: String, actionName: String, status: String, daysFromToday: Int?, dayOfWeek: String?) =
        Log.i(TAG, "$screenName $actionName $status days=$daysFromToday day=$dayOfWeek")

    /** A booking breadcrumb with what was booked and when. */
    fun logBreadcrumb(
        region: String,
        type: BreadcrumbType,
        screen: String,
        action: AnalyticsEvents.AnalyticsUser,
        subClass: String,
        screenSize: Int,
        quantity: Int,
        time: String?,
        sharedCart: Boolean,
        repeatClass: Boolean,
        dayDisplacement: Int?,
        addOnCount: Int,
    ) = log(
        region, type, "screen" to screen, "action" to action, "subClass" to subClass, "screenSize" to screenSize,
        "quantity" to quantity, "time" to time, "sharedCart" to sharedCart, "repeat" to repeatClass,
        "days" to dayDisplacement, "addOns" to addOnCount,
    )

    /** A screen's user action. */
    fun logEvent(screen: String, action: String) {
        Log.i(TAG, "$screen: $action")
    }

    /** A tap on one of a screen's controls. */
    fun logClick(screen: String, action: String) {
        // Same line as logEvent, with "click" before the action.
        Log.i(TAG, "$screen: click $action")
    }

    /**
     * Only the event's name is logged, with the source's id written as class.
     */
    fun logExperimentEvent(event: ExperimentEvent, context: String, source: EventSource, action: String) {
        Log.i(TAG, "experiment ${event.name} [$context/$action] class=${source.id}")
    }
}

/** Logs one feature event with its fields. */
fun logEvent(vararg fields: Pair<String, Any?>) {
    // Unlike AnalyticsLogger.log, nothing is dropped here: a null value prints as "null".
    Log.i("Analytics", fields.joinToString { "${it.first}=${it.second}" })
}

/**
 * Spreads a feature event's fields into named pairs for the logEvent above; the snake_case
 * parameters are written under camelCase or shorter names.
 */
fun logEvent(
    region: String,
    breadcrumbType: BreadcrumbType,
    featureName: String,
    className: String,
    interactionName: String,
    appName: String,
    actionStatus: String,
    error: String?,
    errorType: Int?,
    startTime: String?,
    is_family_booking: Boolean,
    is_livestream: Boolean,
    is_pick_a_spot: Boolean,
    reservation: Boolean,
    duration: Long?,
) = logEvent(
    "region" to region, "type" to breadcrumbType, "feature" to featureName, "class" to className,
    "interaction" to interactionName, "app" to appName, "status" to actionStatus, "error" to error,
    "errorType" to errorType, "start" to startTime, "family" to is_family_booking,
    "livestream" to is_livestream, "pickASpot" to is_pick_a_spot, "reservation" to reservation,
    "duration" to duration,
)

/** Logs a screen view. */
fun logScreenView(
    name: String,
    type: BreadcrumbType,
    category: String,
    origin: String,
    screen: analytics.screens.Screen,
    programId: Long? = null,
    isFamilyMember: Boolean = false,
    isLivestream: Boolean = false,
    isPickASpot: Boolean = false,
    isEnrollment: Boolean = false,
) = logEvent(
    "screen" to name, "type" to type, "category" to category, "origin" to origin, "path" to screen.path,
    "program" to programId, "family" to isFamilyMember, "livestream" to isLivestream,
    "pickASpot" to isPickASpot, "enrollment" to isEnrollment,
)

/**
 * Goes through AnalyticsLogger.log, so the line carries the region and type first; all four counts
 * are always written.
 */
fun logBreadcrumb(
    region: String,
    type: BreadcrumbType,
    screen: String,
    action: AnalyticsEvents.AnalyticsUser,
    category: String,
    totalLocationsOnWap: Int,
    selectedLocations: Int,
    maxLocations: Int,
    availableLocations: Int,
) = AnalyticsLogger.log(
    region, type, "screen" to screen, "action" to action, "category" to category, "locations" to totalLocationsOnWap,
    "selected" to selectedLocations, "max" to maxLocations, "available" to availableLocations,
)
