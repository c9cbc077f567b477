/*
 * Copies cached staff rows into staff domain objects, singly or as a list.
 */
package app.mapping2

import com.weldaza.fma.core.data.cache.entities.StaffEntity
import com.weldaza.fma.core.domain.StaffDomain

/**
 * Fields pass through unchanged except siteId, which is converted with toInt.
 */
fun StaffEntity.toDomain() = StaffDomain(
    staffId = staffId,
    userId = userId,
    firstName = firstName,
    lastName = lastName,
    email = email,
    phone = phone,
    photoUrl = photoUrl,
    bio = bio,
    siteId = siteId.toInt(),
    subscriberId = subscriberId,
    createdOn = createdOn,
    isHidden = isHidden,
)

fun List<StaffEntity>.toDomainList() = map { it.toDomain() }
