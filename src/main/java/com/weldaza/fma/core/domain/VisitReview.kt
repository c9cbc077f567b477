package com.weldaza.fma.core.domain

/** The member's review of a visit: its id, stars and text. */
data class VisitReview(val reviewId: Long, val rating: Int, val body: String)
