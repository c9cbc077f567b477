/*
 * Builds booking-site URIs for one class: base puts
 * sites/{siteId}/locations/{locationId}/classes/{classId} under BackendSettings.baseUrl and adds
 * the action parameter, and both public methods finish that builder. For example, siteId "5",
 * locationId "2", classId "9" and action "book" give
 * <base>/sites/5/locations/2/classes/9?action=book.
 */
package deeplink

import android.net.Uri
import com.weldaza.fma.core.data.remote.BackendSettings

/** Builds web links to a class on the booking site. */
class DeepLinkRepository {
    fun buildWebLink(locationId: String, siteId: String, classId: String, action: String): Uri =
        base(locationId, siteId, classId, action).build()

    /**
     * The date parameter is added only when date is non-null, while the two colours and invitedBy
     * are always added after action.
     */
    fun buildBrandedWebLink(
        locationId: String,
        siteId: String,
        classId: String,
        action: String,
        date: String?,
        primaryColor: String,
        secondaryColor: String,
        userFirstName: String,
    ): Uri = base(locationId, siteId, classId, action)
        .apply { date?.let { appendQueryParameter("date", it) } }
        .appendQueryParameter("primaryColor", primaryColor)
        .appendQueryParameter("secondaryColor", secondaryColor)
        .appendQueryParameter("invitedBy", userFirstName)
        .build()

    private fun base(locationId: String, siteId: String, classId: String, action: String): Uri.Builder =
        Uri.parse(BackendSettings.baseUrl).buildUpon()
            .appendPath("sites").appendPath(siteId)
            .appendPath("locations").appendPath(locationId)
            .appendPath("classes").appendPath(classId)
            .appendQueryParameter("action", action)
}
