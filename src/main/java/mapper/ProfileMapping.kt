/*
 * Converts profile data both ways: cached rows into the domain profile, and the domain profile
 * into the connect API's UserProfile. Nullable cached text becomes an empty string, and a missing
 * birth date becomes LocalDate.MAX. toUserProfile turns LocalDate.MAX back into a null birth date,
 * so an unknown birth date survives the round trip, while empty text is sent as "". Several fields
 * are renamed along the way, such as addressLine to address, countryCode to country and
 * emergencyContactInfoName to emergencyContactName. isMale is kept in the domain profile but is
 * not passed to UserProfile.
 */
package mapper

import com.mindbodyonline.connect.api.model.UserProfile
import com.weldaza.fma.core.data.cache.entities.SubscriberClientProfileEntity
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import java.time.LocalDate

/** Cached profile rows back to the domain profile. */
object CacheEntityMapper {
    /**
     * For example, a row with a null birthDate and a null city gives birthDate LocalDate.MAX and
     * city "". The Boolean flags are copied as they are, and the user and site ids are wrapped in
     * their value types.
     */
    fun toDomain(entity: SubscriberClientProfileEntity): SubscriberClientProfile = SubscriberClientProfile(
        identityUserId = IdentityUserId(entity.userId),
        siteId = SiteId(entity.siteId),
        addressLine = entity.addressLine.orEmpty(),
        birthDate = entity.birthDate ?: LocalDate.MAX,
        city = entity.city.orEmpty(),
        countryCode = entity.country.orEmpty(),
        email = entity.email.orEmpty(),
        emailOptIn = entity.isEmailOptIn,
        emergencyContactInfoEmail = entity.emergencyContactEmail.orEmpty(),
        emergencyContactInfoName = entity.emergencyContactName.orEmpty(),
        emergencyContactInfoPhone = entity.emergencyContactPhone.orEmpty(),
        emergencyContactInfoRelationship = entity.emergencyContactRelationship.orEmpty(),
        firstName = entity.firstName.orEmpty(),
        gender = entity.gender.orEmpty(),
        homePhone = entity.homePhone.orEmpty(),
        isCompany = entity.isCompany,
        isMale = entity.isMale,
        lastName = entity.lastName.orEmpty(),
        liabilityRelease = entity.isLiabilityRelease,
        middleName = entity.middleName.orEmpty(),
        mobilePhone = entity.mobilePhone.orEmpty(),
        postalCode = entity.postalCode.orEmpty(),
        referredBy = entity.referredBy.orEmpty(),
        state = entity.state.orEmpty(),
        workPhone = entity.workPhone.orEmpty(),
    )
}

/** The profile as the connect API takes it; an unknown birth date (LocalDate.MAX) is left out. */
fun SubscriberClientProfile.toUserProfile(): UserProfile = UserProfile(
    address = addressLine,
    birthDate = birthDate.takeIf { it != LocalDate.MAX }?.toString(),
    city = city,
    country = countryCode,
    email = email,
    emailOptIn = emailOptIn,
    firstName = firstName,
    middleName = middleName,
    lastName = lastName,
    gender = gender,
    isCompany = isCompany,
    homePhone = homePhone,
    mobilePhone = mobilePhone,
    workPhone = workPhone,
    postalCode = postalCode,
    state = state,
    referredBy = referredBy,
    liabilityRelease = liabilityRelease,
    emergencyContactName = emergencyContactInfoName,
    emergencyContactPhone = emergencyContactInfoPhone,
    emergencyContactEmail = emergencyContactInfoEmail,
    emergencyContactRelationship = emergencyContactInfoRelationship,
)
