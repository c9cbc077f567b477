// Stand-in for an outside library not served here: the reviews API's rating of one visit by the client.
package com.mindbodyonline.domain

class Rating(
    val siteVisitId: Long,
    val reviewId: Long,
    val rating: Int,
    val text: String,
    val className: String,
    val date: String,
    val siteId: Long,
    val locationId: Int,
)
