package com.weldaza.fma.core.domain

/**
 * Tracks whether the current user already has a consumer identity.
 */
class ConsumerIdentityState(
    val hasConsumerIdentity: Boolean,
)
