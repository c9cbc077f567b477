/*
 * Turns remote class visit details into a ClassVisitDetailsEntity, giving every optional value a
 * default.
 */
package app.mapping2

import app.mapping.toWaitlistDomain
import com.weldaza.fma.core.data.remote.model.ClassVisitDetails
import com.weldaza.fma.core.domain.CancellabilityStatus
import com.weldaza.fma.core.domain.ClassVisitDetailsEntity
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.WaitlistState

/**
 * A missing classId or classInstanceId throws IllegalStateException with no message. Any
 * cancellability string other than the two named ones, including null, maps to Allowed.
 */
fun ClassVisitDetails.toDomain() = ClassVisitDetailsEntity(
    classId = classId ?: throw IllegalStateException(),
    classInstanceId = classInstanceId ?: throw IllegalStateException(),
    signedIn = signedIn ?: false,
    substituteStaff = hasSubstituteStaff ?: false,
    waitlisting = waitlisting?.let { WaitlistState.Waitlisted(it.toWaitlistDomain()) }
        ?: WaitlistState.NotWaitlisted,
    totalReviews = totalReviews ?: 0,
    averageReviewRating = averageReviewRating ?: 0f,
    cancellabilityStatus = when (cancellabilityStatus) {
        "LateCancellable" -> CancellabilityStatus.Restricted
        "NotCancellable" -> CancellabilityStatus.Locked
        else -> CancellabilityStatus.Allowed
    },
    contentFormatEntity = when {
        // Checks run in order, so a visit flagged both in person and as a livestream counts as in
        // person, and one with no flag also falls back to InPerson. A missing meeting link becomes
        // an empty string.
        isInPerson -> ContentFormat.InPerson
        isLorrenorLivestream -> ContentFormat.LorrenorLivestream(livestreamMeetingLink.orEmpty())
        isOtherLivestream -> ContentFormat.OtherLivestream(livestreamMeetingLink.orEmpty())
        else -> ContentFormat.InPerson
    }
)
