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
    // A missing birth date becomes LocalDate.MAX, so callers must treat that value as "unknown"
    // rather than a real date.
    val parsedDate = this.birthDate?.let {
        it.toLocalDate(
            DateFormats.dateFormat,
            DateFormats.timeFormat
        )
    } ?: LocalDate.MAX

    // Argument order is positional and must match the SubscriberClientProfile constructor; missing
    // strings become empty and missing opt-ins become false.
    return SubscriberClientProfile(
        identityUserId,
        siteId,
        this.address ?: "",
        parsedDate,
        this.city ?: "",
        this.country ?: "",
        this.email ?: "",
        this.emailOptIn ?: false,
        this.firstName ?: "",
        this.gender ?: "",
        this.homePhone ?: "",
        this.lastName ?: "",
        this.middleName ?: "",
        this.mobilePhone ?: "",
        this.postalCode ?: "",
        this.smsOptIn ?: false,
        this.pushOptIn ?: false,
        this.state ?: "",
        this.marketingOptIn ?: false,
        this.workPhone ?: "",
        this.addressLine2 ?: "",
        this.emergencyContactName ?: "",
        this.emergencyContactPhone ?: "",
        this.emergencyContactEmail ?: "",
        this.emergencyContactRelationship ?: "",
    )
}
