/*
 * Serializable request body for a gift card, whose code defaults to null when omitted.
 */
package com.lorrenor.consplat.data.apiPostModels

import kotlinx.serialization.Serializable

@Serializable
data class AddGiftCardPostRequest(
    val code: String? = null
)
