/*
 * Seeds the profile editor state from a subscriber client profile, wrapping every field in
 * ProfileEditorField.Unchanged so the editor starts with no pending edits. Region, referral and
 * gender come from the caller rather than from the profile, so they must be resolved before this
 * is called. A null referral or gender is passed through as Unchanged(null).
 */
package app.mapping2

import com.weldaza.fma.core.domain.GenderOption
import com.weldaza.fma.core.domain.ReferralOption
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.profile.domain.ProfileRegion
import com.weldaza.fma.feature.profile.presentation.ProfileEditorField
import com.weldaza.fma.feature.profile.presentation.SubscriberClientProfileEditorState
import com.weldaza.fma.feature.profile.domain.toBooleanOption

/**
 * Country and state both come from the given region, while address line, city and postal code come
 * from the profile itself, and the liability release is turned into a boolean option through
 * toBooleanOption.
 */
internal fun SubscriberClientProfile.toProfileEditorState(
    region: ProfileRegion,
    referredBy: ReferralOption?,
    gender: GenderOption?
) = SubscriberClientProfileEditorState(
    edited = ProfileEditorField.Unchanged(liabilityRelease.toBooleanOption()),
    mobilePhone = ProfileEditorField.Unchanged(mobilePhone),
    workPhone = ProfileEditorField.Unchanged(workPhone),
    homePhone = ProfileEditorField.Unchanged(homePhone),
    country = ProfileEditorField.Unchanged(region.country),
    addressLine1 = ProfileEditorField.Unchanged(addressLine),
    city = ProfileEditorField.Unchanged(city),
    state = ProfileEditorField.Unchanged(region.state),
    zip = ProfileEditorField.Unchanged(postalCode),
    emergencyName = ProfileEditorField.Unchanged(emergencyContactInfoName),
    emergencyRelationship = ProfileEditorField.Unchanged(emergencyContactInfoRelationship),
    emergencyMobilePhone = ProfileEditorField.Unchanged(emergencyContactInfoPhone),
    emergencyEmail = ProfileEditorField.Unchanged(emergencyContactInfoEmail),
    birthdate = ProfileEditorField.Unchanged(birthDate),
    gender = ProfileEditorField.Unchanged(gender),
    referredBy = ProfileEditorField.Unchanged(referredBy),
    firstName = ProfileEditorField.Unchanged(firstName),
    middleName = ProfileEditorField.Unchanged(middleName),
    lastName = ProfileEditorField.Unchanged(lastName),
    joinMyList = ProfileEditorField.Unchanged(emailOptIn)
)
