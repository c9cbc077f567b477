package com.weldaza.fma.core.data.cache.entities

import androidx.room.Embedded
import androidx.room.Relation
import dto.PromoGroupDto
import dto.SocialLinkDto

/** A stored gym info row with its links ([fitmetrix]) and its promo groups in their order. */
data class LocationInfoEntity(
    @Embedded val location: EntityWapLocationInfo,
    @Relation(parentColumn = "id", entityColumn = "gym_id") val fitmetrix: List<SocialLinkDto>,
    @Relation(parentColumn = "id", entityColumn = "promo_group_gym_id") val promoGroups: List<PromoGroupDto>,
)
