package app.mapping2

import com.weldaza.fma.core.data.cache.entities.EntityWapLocationInfo
import com.weldaza.fma.core.domain.ContactInfo
import com.weldaza.fma.core.domain.LiveEdit
import dto.SocialLinkDto

/** Map an [EntityWapLocationInfo] row + its social links to the domain [ContactInfo]. */
fun EntityWapLocationInfo.toDomain(socialLinks: List<SocialLinkDto>) = ContactInfo(
    title = title,
    address = address,
    address2 = address2,
    comments = comments,
    phone = phone,
    email = email,
    website = website,
    monday = monday,
    tuesday = tuesday,
    wednesday = wednesday,
    thursday = thursday,
    friday = friday,
    saturday = saturday,
    sunday = sunday,
    extraLinks = socialLinks.map { it.toDomain() },
    latitude = latitude,
    longitude = longitude,
)

/** [LiveEdit.NoLiveEdit] unless both the Fitmetrix club id and studio id are set. */
fun EntityWapLocationInfo.toLocation(): LiveEdit =
    if (fitmetrixClubId.isNotEmpty() && fitmetrixStudioId.isNotEmpty())
        /**
         * Both ids must be non-empty; if only one is set, the row reads as NoLiveEdit, matching
         * the empty strings that toEntity writes for it.
         */
        LiveEdit.FitmetrixLiveEdit(fitmetrixClubId, fitmetrixStudioId)
    else
        LiveEdit.NoLiveEdit
