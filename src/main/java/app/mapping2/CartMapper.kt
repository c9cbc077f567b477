/*
 * Builds a WapLocationInfoEntity from a cached LocationInfoEntity: ids, contact info, settings and
 * location details all come from its nested location, and each promo group is mapped with
 * toPromoGroup from this package.
 */
package app.mapping2

import com.weldaza.fma.core.data.cache.entities.LocationInfoEntity
import com.weldaza.fma.core.domain.WapLocationInfoEntity

internal fun LocationInfoEntity.toCart(): WapLocationInfoEntity {
    return WapLocationInfoEntity(
        id = location.id,
        siteId = location.siteId,
        locationId = location.locationId,
        contactInfo = location.toDomain(fitmetrix),
        settings = location.settings.toDomain(),
        fitmetrixInfo = location.toLocation(),
        promos = promoGroups.map { it.toPromoGroup() }
    )
}
