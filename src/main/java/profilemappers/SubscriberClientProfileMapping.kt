/*
 * Converts the domain SubscriberClientProfile into its cache entity, one field at a time, with no
 * logic beyond renaming.
 */
package profilemappers

import com.weldaza.fma.core.data.cache.entities.SubscriberClientProfileEntity
import com.weldaza.fma.core.domain.SubscriberClientProfile

/**
 * The ids are stored through their value. countryCode becomes country, emailOptIn becomes
 * isEmailOptIn and liabilityRelease becomes isLiabilityRelease. The emergencyContactInfo fields
 * drop Info from their names.
 */
fun SubscriberClientProfile.toEntity(): SubscriberClientProfileEntity = SubscriberClientProfileEntity(
    userId = identityUserId.value,
    siteId = siteId.value,
    addressLine = addressLine,
    birthDate = birthDate,
    city = city,
    country = countryCode,
    email = email,
    isEmailOptIn = emailOptIn,
    emergencyContactEmail = emergencyContactInfoEmail,
    emergencyContactName = emergencyContactInfoName,
    emergencyContactPhone = emergencyContactInfoPhone,
    emergencyContactRelationship = emergencyContactInfoRelationship,
    firstName = firstName,
    gender = gender,
    homePhone = homePhone,
    isCompany = isCompany,
    isMale = isMale,
    lastName = lastName,
    isLiabilityRelease = liabilityRelease,
    middleName = middleName,
    mobilePhone = mobilePhone,
    postalCode = postalCode,
    referredBy = referredBy,
    state = state,
    workPhone = workPhone,
)
