/*
 * Converts promo groups between their DTO and domain forms. The domain-to-DTO direction needs a
 * gym id and sort order that the domain type does not carry.
 */
package app.mapping2

import com.weldaza.fma.core.domain.WapPromoGroupEntity
import dto.PromoGroupDto

internal fun PromoGroupDto.toPromoGroup() = WapPromoGroupEntity(
    id = promoGroupId,
    name = groupName,
    description = description
)

/**
 * Convert domain [WapPromoGroupEntity] to [PromoGroupDto].
 */
fun WapPromoGroupEntity.toDto(gymId: Int, sortOrder: Int) = PromoGroupDto(
    promoGroupId = id,
    groupName = name,
    description = description,
    gymId = gymId,
    gymSortOrder = sortOrder,
)
