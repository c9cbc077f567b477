/*
 * Models the three outcomes of a client record lookup: Success wraps the profile in Subscriber and
 * Error keeps what was thrown. SiteSettings holds the site's profile rules apart from the result.
 */
package clientprofile

import com.weldaza.fma.core.domain.SubscriberClientProfile

/** The selected user's client record at the selected site: found, none there, or the lookup failed. */
sealed class ClientResult {
    data class Success(val subscriber: Subscriber) : ClientResult()
    object NoClient : ClientResult()
    data class Error(val exception: Throwable) : ClientResult()

    data class Subscriber(val profile: SubscriberClientProfile)
}

/** The site's client-profile settings: whether clients may create and edit a profile, and the "unavailable" text. */
data class SiteSettings(val allowCreate: Boolean, val allowEdit: Boolean, val title: String?, val message: String?)
