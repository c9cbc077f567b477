/*
 * Java calls these functions as Site.toEntity and Site.toRating.
 */
@file:JvmName("Site")

package mapping

import com.mindbodyonline.domain.Rating
import com.weldaza.fma.core.domain.ClassDetailsEntity

/** A rating as the review of its visit. */
fun toEntity(rating: Rating) = with(rating) {
    // this.rating names the Rating's field, because a bare rating here would be the parameter.
    ClassDetailsEntity(siteVisitId, reviewId, this.rating, text, className, date, siteId, locationId)
}

fun ClassDetailsEntity.toRating() = Rating(id, reviewId, rating, text, className, date, siteId, locationId)
