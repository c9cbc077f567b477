/*
 * Decodes the gateway's answer. Every field defaults to null, so a key the server leaves out
 * decodes as null instead of failing.
 */
package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/** The point-of-sale gateway's service categories of a site, and whether it sells auto-pays. */
@Serializable
data class GetServiceCategoryResponse(
    val categories: List<ServiceCategory>? = null,
    val hasAutoPays: Boolean? = null,
) {
    /**
     * One category. Its two livestream flags are separate, and each is null when absent.
     */
    @Serializable
    data class ServiceCategory(
        val id: Int? = null,
        val name: String? = null,
        val type: String? = null,
        val livestreamEnabled: Boolean? = null,
        val lorrenorLivestreamEnabled: Boolean? = null,
    )
}
