package com.weldaza.fma.core.domain

/** How the signed-in user stands to a review: its author, a voter either way, or neither. */
enum class UserRelationToReviewEntity { Author, UpVote, DownVote, None }
