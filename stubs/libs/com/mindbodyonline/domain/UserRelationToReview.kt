// Stand-in for an outside library not served here: the reviews API's relation of a user to a review.
package com.mindbodyonline.domain

data class UserRelationToReview(val status: String)
