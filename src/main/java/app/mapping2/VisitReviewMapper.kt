package app.mapping2

import com.weldaza.fma.core.data.remote.model.VisitReviewModuleData
import com.weldaza.fma.core.domain.VisitReview

/**
 * Map [VisitReviewModuleData] (data layer) to the domain [VisitReview].
 */
fun VisitReviewModuleData.toDomain(): VisitReview = VisitReview(
    reviewId = reviewId ?: error("reviewId required"),
    rating = rating ?: 0,
    body = body ?: "",
)
