package app.mapping2

import com.weldaza.fma.core.data.cache.entities.EntityWapLocationInfo
import com.weldaza.fma.core.domain.LiveEdit
import com.weldaza.fma.core.domain.WapLocationInfoEntity

/** Domain [WapLocationInfoEntity] -> cache entity. The parsed live-edit info is flattened into its raw columns. */
fun WapLocationInfoEntity.toEntity(): EntityWapLocationInfo {
    // Copied to a local so the two when blocks below can smart-cast it to FitmetrixLiveEdit and
    // read clubId and studioId.
    val liveEdit = fitmetrixInfo
    return EntityWapLocationInfo(
        infoId = infoId,
        siteId = siteId,
        locationId = locationId,
        supportEmailAddress = contactInfo.supportEmailAddress,
        supportPhone = contactInfo.supportPhone,
        address1 = contactInfo.address1,
        address2 = contactInfo.address2,
        city = contactInfo.city,
        state = contactInfo.state,
        zip = contactInfo.zip,
        country = contactInfo.country,
        classSchedulingPolicy = contactInfo.classSchedulingPolicy,
        policyPage = contactInfo.policyPage,
        facebookUrl = contactInfo.facebookUrl,
        twitterUrl = contactInfo.twitterUrl,
        phone = contactInfo.phone,
        email = contactInfo.email,
        latitude = contactInfo.latitude,
        longitude = contactInfo.longitude,
        fitmetrixClubId = when (liveEdit) {
            // No live edit is stored as an empty club id; toLocation reads an empty id back as
            // NoLiveEdit.
            LiveEdit.NoLiveEdit -> ""
            is LiveEdit.FitmetrixLiveEdit -> liveEdit.clubId
        },
        fitmetrixStudioId = when (liveEdit) {
            // Same empty-string encoding as the club id, so a round trip through toLocation gives
            // NoLiveEdit again.
            LiveEdit.NoLiveEdit -> ""
            is LiveEdit.FitmetrixLiveEdit -> liveEdit.studioId
        },
        settings = settings.toDto(),
    )
}
