package cancellation

/** Cancels one visit (or waitlist entry) at a site. */
data class CancelClassRequest(val siteId: String, val visitId: Long, val isWaitlist: Boolean = false)
