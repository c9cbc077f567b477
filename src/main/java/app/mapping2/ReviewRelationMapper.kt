/*
 * Reads a review relation status case-insensitively, lowercasing it with the default locale.
 * Author, upvote and downvote map to their matching entity values, and any other status maps to
 * None.
 */
package app.mapping2

import com.weldaza.fma.core.domain.UserRelationToReviewEntity
import com.mindbodyonline.domain.UserRelationToReview

import java.util.Locale

internal fun UserRelationToReview.toRelationEntity(): UserRelationToReviewEntity {
    return when (status.lowercase(Locale.getDefault())) {
        "author" -> UserRelationToReviewEntity.Author
        "upvote" -> UserRelationToReviewEntity.UpVote
        "downvote" -> UserRelationToReviewEntity.DownVote
        else -> UserRelationToReviewEntity.None
    }
}
