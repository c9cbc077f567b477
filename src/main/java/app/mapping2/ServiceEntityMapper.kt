/*
 * Flattens a domain location-info object into its cache row. Contact details are copied column by
 * column. The live-edit variant is split into two Fitmetrix id columns and is also passed to the
 * settings conversion.
 */
package app.mapping2

import com.weldaza.fma.core.data.cache.entities.EntityWapLocationInfo
import com.weldaza.fma.core.domain.LiveEdit
import com.weldaza.fma.core.domain.WapLocationInfoEntity

/** Domain [WapLocationInfoEntity] -> cache entity. The parsed live-edit info is flattened into its raw columns. */
fun WapLocationInfoEntity.toEntity(): EntityWapLocationInfo {
    // Held in a local val so the when branches below can smart-cast it to FitmetrixLiveEdit.
    val liveEdit = fitmetrixInfo
    return EntityWapLocationInfo(
        id = id,
        siteId = siteId,
        locationId = locationId,
        title = contactInfo.title,
        address = contactInfo.address,
        address2 = contactInfo.address2,
        comments = contactInfo.comments,
        phone = contactInfo.phone,
        email = contactInfo.email,
        website = contactInfo.website,
        monday = contactInfo.monday,
        tuesday = contactInfo.tuesday,
        wednesday = contactInfo.wednesday,
        thursday = contactInfo.thursday,
        friday = contactInfo.friday,
        saturday = contactInfo.saturday,
        sunday = contactInfo.sunday,
        latitude = contactInfo.latitude,
        longitude = contactInfo.longitude,
        fitmetrixClubId = when (liveEdit) {
            // With no live edit, both id columns are stored empty. A FitmetrixLiveEdit fills the
            // club column from its siteId and the studio column from its locationId.
            LiveEdit.NoLiveEdit -> ""
            is LiveEdit.FitmetrixLiveEdit -> liveEdit.siteId
        },
        fitmetrixStudioId = when (liveEdit) {
            LiveEdit.NoLiveEdit -> ""
            is LiveEdit.FitmetrixLiveEdit -> liveEdit.locationId
        },
        settings = settings.toData(liveEdit),
    )
}
