package appointmentrequests

/** Reads visit [visitId] at site [siteId]. */
data class AppointmentRequest(val siteId: String, val visitId: Long)

/** Cancels visit [visitId] at site [siteId]. */
data class CancelRequest(val visitId: Int, val siteId: String)
