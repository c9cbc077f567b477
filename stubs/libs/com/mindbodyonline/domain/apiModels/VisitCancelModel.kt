// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.domain.apiModels

/** The answer to a visit cancellation. */
data class VisitCancelModel(val visitId: Long, val status: String, val isLateCancel: Boolean)
