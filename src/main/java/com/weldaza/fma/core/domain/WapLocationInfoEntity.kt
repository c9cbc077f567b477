/*
 * Bundles contact info, settings, fitmetrixInfo and promo groups for one siteId and locationId.
 */
package com.weldaza.fma.core.domain

data class WapLocationInfoEntity(
    val id: Int,
    val siteId: Long,
    val locationId: Int,
    val contactInfo: ContactInfo,
    val settings: CartUpdate,
    val fitmetrixInfo: LiveEdit,
    val promos: List<WapPromoGroupEntity>
)
