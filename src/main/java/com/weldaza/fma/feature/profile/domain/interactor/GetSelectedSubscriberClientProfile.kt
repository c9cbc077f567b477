package com.weldaza.fma.feature.profile.domain.interactor

import com.mindbodyonline.data.services.MbAuth
import com.weldaza.fma.core.data.remote.model.ClientProfileDto
import com.weldaza.fma.core.data.remote.service.ClientRemoteService
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.authentication.domain.bearer
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo
import com.weldaza.fma.feature.profile.domain.SubscriberClientProfile
import java.time.LocalDate
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import result.Result
import com.weldaza.fma.core.domain.SubscriberClientProfile as ClientProfileInfo

/** The client record, on the selected gym's site, of the family member the app acts for; a failure when signed out. */
class GetSelectedSubscriberClientProfile(
    private val mbAuth: MbAuth,
    private val selectedGymInfo: GetSelectedGymInfo,
    private val service: ClientRemoteService,
    private val selectedIdentityUserId: GetSelectedIdentityUserId? = null,
) {
    /**
     * Every exception inside the try becomes Result.Failure, whether it comes from the auth and
     * gym checks, from either request or from the mapping.
     */
    suspend operator fun invoke(): Result<SubscriberClientProfile> = try {
        val auth = mbAuth.bearer() ?: throw IllegalStateException("not signed in")
        val siteId = selectedGymInfo.fetchSelectedGymInfo()?.siteId ?: throw IllegalStateException("no gym selected")
        // Without a selection the backend answers for the signed-in account.
        val userId = selectedIdentityUserId?.invoke()?.value
        // Two requests run one after the other, first the profile and then the check-in id, with
        // the same auth, site and user; if either fails, the whole result fails.
        Result.Success(service.getProfile(auth, siteId, userId).toDomain(service.getCheckInId(auth, siteId, userId).checkInId))
    } catch (e: Exception) {
        Result.Failure(e)
    }
}

/** The signed-in account holder's own client record on the selected gym's site; a failure when signed out. */
class GetPrimarySubscriberClientProfile(
    mbAuth: MbAuth,
    selectedGymInfo: GetSelectedGymInfo,
    service: ClientRemoteService,
) {
    // With no family member asked for, the backend answers for the signed-in account.
    private val profile = GetSelectedSubscriberClientProfile(mbAuth, selectedGymInfo, service)

    /**
     * No selectedIdentityUserId is passed, so userId is always null here.
     */
    suspend operator fun invoke(): Result<SubscriberClientProfile> = profile()
}

/** The check-in id of the signed-in member on the selected gym's site; null when signed out or none. */
class GetPrimarySubscriberClientCheckInId(
    private val mbAuth: MbAuth,
    private val selectedGymInfo: GetSelectedGymInfo,
    private val service: ClientRemoteService,
) {
    suspend operator fun invoke(): com.weldaza.fma.core.domain.SubscriberClientCheckInId? {
        // Returns null instead of failing when signed out or when no gym is selected; errors from
        // the request itself are not caught.
        val auth = mbAuth.bearer() ?: return null
        val siteId = selectedGymInfo.fetchSelectedGymInfo()?.siteId ?: return null
        return service.getCheckInId(auth, siteId).checkInId?.let { com.weldaza.fma.core.domain.SubscriberClientCheckInId.of(it) }
    }
}

/**
 * birthDate goes through LocalDate.parse, which accepts ISO dates such as "1990-04-01" and throws
 * on other text. An unparsable photo URL becomes null. isMale is true only for a gender equal to
 * "male" ignoring case, so "Male" counts and "female" does not. isCompany is always false.
 */
private fun ClientProfileDto.toDomain(checkInId: String?) = SubscriberClientProfile(
    clientId = SubscriberClientId(clientId),
    checkInId = checkInId?.let { com.weldaza.fma.core.domain.SubscriberClientCheckInId.of(it) },
    photoUrl = photoUrl?.toHttpUrlOrNull(),
    info = ClientProfileInfo(
        identityUserId = IdentityUserId(identityUserId), siteId = SiteId(siteId), addressLine = addressLine,
        birthDate = LocalDate.parse(birthDate), city = city, countryCode = countryCode, email = email,
        emailOptIn = emailOptIn, emergencyContactInfoEmail = emergencyContactInfoEmail,
        emergencyContactInfoName = emergencyContactInfoName, emergencyContactInfoPhone = emergencyContactInfoPhone,
        emergencyContactInfoRelationship = emergencyContactInfoRelationship, firstName = firstName, gender = gender,
        homePhone = homePhone, isCompany = false, isMale = gender.equals("male", ignoreCase = true),
        lastName = lastName, liabilityRelease = liabilityRelease, middleName = middleName,
        mobilePhone = mobilePhone, postalCode = postalCode, referredBy = referredBy, state = state,
        workPhone = workPhone,
    ),
)
