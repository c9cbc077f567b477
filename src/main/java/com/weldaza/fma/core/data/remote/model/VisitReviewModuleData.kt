package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/** A visit's review as a module carries it; any field may be missing. */
@Serializable
data class VisitReviewModuleData(val reviewId: Long? = null, val rating: Int? = null, val body: String? = null)
