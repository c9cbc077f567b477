/*
 * Maps cached promo entities to Promo models field by field, and the list form converts each
 * element in order.
 */
package app.mapping2

import com.weldaza.fma.core.data.cache.entities.PromoEntity
import com.weldaza.fma.model.Promo

internal fun PromoEntity.toPromo(): Promo {
    return Promo(
        id = id,
        title = title,
        description = description,
        imageUrl = imageUrl
    )
}

internal fun List<PromoEntity>.toPromoList(): List<Promo> {
    return map { it.toPromo() }
}
