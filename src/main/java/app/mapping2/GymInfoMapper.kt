/*
 * Converts remote gym info to a location info entity and back, handing each section to its own
 * mapper.
 */
package app.mapping2

import com.weldaza.fma.core.data.remote.model.GymInfo
import com.weldaza.fma.core.domain.WapLocationInfoEntity

/**
 * Live edit is kept only when settings are present and enableLiveEdit is true. Missing promo
 * groups give an empty list.
 */
fun GymInfo.toDomain(gymId: Int): WapLocationInfoEntity {
    return WapLocationInfoEntity(
        id = gymId,
        siteId = this.siteId,
        locationId = this.siteLocationId,
        contactInfo = this.contacts.toDomain(),
        settings = this.settings.toDomain(),
        fitmetrixInfo = this.liveEdit.toDomain(this.settings?.enableLiveEdit == true),
        promos = this.promoGroups?.map { it.toDomain() }.orEmpty()
    )
}

/**
 * gymId is not written back.
 */
fun WapLocationInfoEntity.toData(): GymInfo {
    return GymInfo(
        contacts = contactInfo.toData(siteId, locationId),
        settings = settings.toData(fitmetrixInfo),
        liveEdit = fitmetrixInfo.toData(),
        promoGroups = promos.map { it.toData() }
    )
}
