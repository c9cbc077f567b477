/*
 * Parcelable record of one class instance's visit details. It pairs fixed values with two
 * nullable, mutable attachments that can be filled in after construction. The hand-written
 * toString prints all eleven properties.
 */
package com.weldaza.fma.core.domain

import android.os.Parcelable
import com.mindbodyonline.pickaspot.domain.SpotReservation
import kotlinx.parcelize.Parcelize
import metrics.VisitMetricsEntity

@Parcelize
data class ClassVisitDetailsEntity(
    val classId: Long,
    val classInstanceId: Long,
    val signedIn: Boolean,
    val substituteStaff: Boolean,
    val waitlisting: WaitlistState,
    val totalReviews: Int,
    val averageReviewRating: Float,
    val cancellabilityStatus: CancellabilityStatus,
    val contentFormatEntity: ContentFormat,
    var spotReservation: SpotReservation? = null,
    var visitMetricsEntity: VisitMetricsEntity? = null,
) : Parcelable {
    override fun toString(): String {
        return "ClassVisitDetailsEntity(" +
            "classId=$classId, " +
            "classInstanceId=$classInstanceId, " +
            "signedIn=$signedIn, " +
            "substituteStaff=$substituteStaff, " +
            "waitlisting=$waitlisting, " +
            "totalReviews=$totalReviews, " +
            "averageReviewRating=$averageReviewRating, " +
            "cancellabilityStatus=$cancellabilityStatus, " +
            "contentFormatEntity=$contentFormatEntity, " +
            "spotReservation=$spotReservation, " +
            "visitMetricsEntity=$visitMetricsEntity" +
            ")"
    }
}
