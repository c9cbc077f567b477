/*
 * Maps a remote extra link to a social link, blanking a missing label or url.
 */
package app.mapping2

import com.weldaza.fma.core.data.remote.model.ExtraLink
import com.weldaza.fma.core.domain.WapSocialLinkEntity as SocialLinkEntity

fun ExtraLink.toDomain(): SocialLinkEntity = SocialLinkEntity(
    label = label.orEmpty(),
    url = url.orEmpty()
)
