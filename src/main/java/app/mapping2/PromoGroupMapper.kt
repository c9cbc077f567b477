package app.mapping2

import com.weldaza.fma.core.domain.WapPromoGroupEntity
import promo.PromoGroupEntity

/**
 * Copies id, name and description field for field.
 */
internal fun PromoGroupEntity.toPromoGroup() = WapPromoGroupEntity(
    id = id,
    name = name,
    description = description
)
