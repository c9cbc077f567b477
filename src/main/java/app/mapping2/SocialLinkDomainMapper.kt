/*
 * Copies a social link DTO's label and url into the domain type.
 */
package app.mapping2

import com.weldaza.fma.core.domain.WapSocialLinkEntity as SocialLinkEntity
import dto.SocialLinkDto

fun SocialLinkDto.toDomain() = SocialLinkEntity(
    label = label,
    url = url,
)
