package app.mapping2

import com.weldaza.fma.core.domain.WapPromoGroupEntity
import dto.PromoGroupDto as PromoGroupEntity

/**
 * Copies id, name and description field for field.
 */
internal fun PromoGroupEntity.toPromoGroup() = WapPromoGroupEntity(
    id = promoGroupId,
    name = groupName,
    description = description
)
