package com.weldaza.fma.core.domain

/** The review as the backend stored it. */
data class ReviewResult(val review: ClassDetailsEntity)
