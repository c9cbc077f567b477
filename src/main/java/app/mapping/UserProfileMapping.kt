package app.mapping

import app.time.DateFormats
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.common.text.toLocalDate
import com.mindbodyonline.connect.api.model.UserProfile
import java.time.LocalDate

fun UserProfile.toUserDomain(
    identityUserId: IdentityUserId,
    siteId: SiteId
): SubscriberClientProfile {
    // A missing (or blank) birth date becomes LocalDate.MAX, so callers must treat that value as
    // "unknown" rather than a real date.
    val parsedDate = this.birthDate?.takeIf { it.isNotBlank() }?.let {
        it.toLocalDate(
            DateFormats.dateFormat,
            DateFormats.timeFormat
        )
    } ?: LocalDate.MAX

    // Named arguments: positional ones did not follow the SubscriberClientProfile constructor and
    // put each value into another field. Missing strings become empty and missing flags false.
    return SubscriberClientProfile(
        identityUserId = identityUserId,
        siteId = siteId,
        addressLine = this.address ?: "",
        birthDate = parsedDate,
        city = this.city ?: "",
        countryCode = this.country ?: "",
        email = this.email ?: "",
        emailOptIn = this.emailOptIn ?: false,
        emergencyContactInfoEmail = this.emergencyContactEmail ?: "",
        emergencyContactInfoName = this.emergencyContactName ?: "",
        emergencyContactInfoPhone = this.emergencyContactPhone ?: "",
        emergencyContactInfoRelationship = this.emergencyContactRelationship ?: "",
        firstName = this.firstName ?: "",
        gender = this.gender ?: "",
        homePhone = this.homePhone ?: "",
        isCompany = this.isCompany ?: false,
        isMale = this.gender.equals("male", ignoreCase = true),
        lastName = this.lastName ?: "",
        liabilityRelease = this.liabilityRelease ?: false,
        middleName = this.middleName ?: "",
        mobilePhone = this.mobilePhone ?: "",
        postalCode = this.postalCode ?: "",
        referredBy = this.referredBy ?: "",
        state = this.state ?: "",
        workPhone = this.workPhone ?: "",
    )
}
