package analytics

import android.util.Log
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType

/** Writes analytics breadcrumbs to the log. */
object AnalyticsLogger {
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
    fun trackAction(screen: String, action: AnalyticsEvents.AnalyticsUser) =
        log(screen, BreadcrumbType.INTERACTION, "action" to action)

    /** A milestone of [count] visits celebrated on a screen. */
    fun trackMilestone(screen: String, count: Int, name: String) =
        log(screen, BreadcrumbType.INTERACTION, "milestone" to name, "count" to count)

    internal fun log(region: String, type: BreadcrumbType, vararg attributes: Pair<String, Any?>) {
        Log.i("Analytics", "$type $region " + attributes.filter { it.second != null }.joinToString { "${it.first}=${it.second}" })
    }
}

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
