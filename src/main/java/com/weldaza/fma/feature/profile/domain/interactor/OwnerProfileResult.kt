package com.weldaza.fma.feature.profile.domain.interactor

/** The business owner's profile. */
data class OwnerProfileResult(val ownerId: Int, val name: String)
