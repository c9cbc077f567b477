/*
 * Maps between the editor state and other profile shapes. It wraps the state into the Editor view
 * state, overlays a pending update onto the stored state, builds the read-only profile from
 * identity data, and writes editor values back onto a stored profile. When writing back,
 * liabilityRelease is true only for BooleanOption.YES. A null country, state, gender or referral
 * keeps the profile's existing value instead of clearing it. Country and state are stored by code,
 * gender by name and referral by id.
 */
package com.weldaza.fma.feature.profile.presentation.mapper

import com.weldaza.fma.core.domain.Country2
import com.weldaza.fma.core.domain.GenderOption
import com.weldaza.fma.core.domain.LiabilityWaiver
import com.weldaza.fma.core.domain.Province
import com.weldaza.fma.core.domain.ReferralOption
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.core.domain.SubscriberProfileRequiredFieldsEntity
import com.weldaza.fma.feature.profile.domain.BooleanOption
import com.weldaza.fma.feature.profile.domain.ProfileUser
import com.weldaza.fma.feature.profile.presentation.ProfileEditorField
import com.weldaza.fma.feature.profile.presentation.ProfileViewState
import com.weldaza.fma.feature.profile.presentation.SubscriberClientProfileEditorState
import com.weldaza.fma.feature.profile.presentation.ViewProfile
import params.GetProfileEditViewParam

/**
 * Only locationId is read from the parameters; the receiver supplies the editor's field values.
 */
internal fun SubscriberClientProfileEditorState.buildProfileEditorState(
    parameters: GetProfileEditViewParam,
    requiredFields: SubscriberProfileRequiredFieldsEntity,
    genderOptions: List<GenderOption>,
    referralOptions: List<ReferralOption>,
    countries: List<Country2>,
    states: List<Province>,
    identity: ProfileUser.UserIdentityInfo,
    liabilityWaiver: LiabilityWaiver,
): ProfileViewState = ProfileViewState.Editor(
    this, requiredFields, countries, states, genderOptions, referralOptions, identity, liabilityWaiver, parameters.locationId,
)

/**
 * A pending field replaces the stored one only when it is Edited; null or Unchanged keeps the
 * stored field. Example: stored city Unchanged("A") with pending Edited("B") gives Edited("B"),
 * while pending Unchanged("C") leaves Unchanged("A"). The merge below passes all twenty fields
 * positionally, so its order must match the state's constructor.
 */
private fun <T> ProfileEditorField<T>.mergedWith(pending: ProfileEditorField<T>?) =
    if (pending is ProfileEditorField.Edited) pending else this

/** The stored state with the fields the pending update changed taken from it. */
internal fun SubscriberClientProfileEditorState.mergeProfileEditorState(pending: SubscriberClientProfileEditorState?) =
    if (pending == null) this else SubscriberClientProfileEditorState(
        edited.mergedWith(pending.edited), mobilePhone.mergedWith(pending.mobilePhone), workPhone.mergedWith(pending.workPhone),
        homePhone.mergedWith(pending.homePhone), country.mergedWith(pending.country), addressLine1.mergedWith(pending.addressLine1),
        city.mergedWith(pending.city), state.mergedWith(pending.state), zip.mergedWith(pending.zip),
        emergencyName.mergedWith(pending.emergencyName), emergencyRelationship.mergedWith(pending.emergencyRelationship),
        emergencyMobilePhone.mergedWith(pending.emergencyMobilePhone), emergencyEmail.mergedWith(pending.emergencyEmail),
        birthdate.mergedWith(pending.birthdate), gender.mergedWith(pending.gender), referredBy.mergedWith(pending.referredBy),
        firstName.mergedWith(pending.firstName), middleName.mergedWith(pending.middleName), lastName.mergedWith(pending.lastName),
        joinMyList.mergedWith(pending.joinMyList),
    )

/**
 * Missing name parts are dropped before joining with a space: first "A" with a null last name
 * gives "A", and both null gives an empty name. subscriberId becomes the site id.
 */
internal fun ProfileUser.UserIdentityInfo.toViewProfile(locationId: Int, subscriberId: SiteId, currencyCode: String) = ViewProfile(
    name = listOfNotNull(firstName, lastName).joinToString(" "), email = email,
    locationId = locationId, siteId = subscriberId, currencyCode = currencyCode,
)

/** The stored profile with the editor's values written over it. */
internal fun SubscriberClientProfileEditorState.applyTo(profile: SubscriberClientProfile) = profile.copy(
    liabilityRelease = edited.value == BooleanOption.YES, mobilePhone = mobilePhone.value, workPhone = workPhone.value,
    homePhone = homePhone.value, countryCode = country.value?.code ?: profile.countryCode, addressLine = addressLine1.value,
    city = city.value, state = state.value?.code ?: profile.state, postalCode = zip.value,
    emergencyContactInfoName = emergencyName.value, emergencyContactInfoRelationship = emergencyRelationship.value,
    emergencyContactInfoPhone = emergencyMobilePhone.value, emergencyContactInfoEmail = emergencyEmail.value,
    birthDate = birthdate.value, gender = gender.value?.name ?: profile.gender, referredBy = referredBy.value?.id ?: profile.referredBy,
    firstName = firstName.value, middleName = middleName.value, lastName = lastName.value, emailOptIn = joinMyList.value,
)
