package app.mapping2

import com.weldaza.fma.core.domain.WapSocialLinkEntity as SocialLinkEntity
import dto.SocialLinkDto

/**
 * Map domain [SocialLinkEntity] -> [SocialLinkDto].
 */
fun SocialLinkEntity.toDto(gymId: Int) = SocialLinkDto(
    wapSocialLinkId = 0,
    gymId = gymId,
    label = label,
    url = url,
)
