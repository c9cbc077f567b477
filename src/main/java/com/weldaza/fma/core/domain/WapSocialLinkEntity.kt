/*
 * Immutable pair of a social link's display label and its URL string.
 */
package com.weldaza.fma.core.domain

data class WapSocialLinkEntity(
    val label: String,
    val url: String
)
