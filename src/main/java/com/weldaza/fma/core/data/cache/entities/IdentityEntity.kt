package com.weldaza.fma.core.data.cache.entities

/** A kept account identity of the signed-in user or a family member. */
data class IdentityEntity(val identityUserId: String, val firstName: String?, val lastName: String?, val email: String?)
