/*
 * Holds the profile screen's models. Every editor field is wrapped as Unchanged or Edited, so the
 * mappers can tell user edits from stored values. ProfileViewState picks among loading, error,
 * read-only, site-unavailable and full editor screens. The mappers build the editor state
 * positionally, so its field order must match their calls.
 */
package com.weldaza.fma.feature.profile.presentation

import com.weldaza.fma.core.domain.Country2
import com.weldaza.fma.core.domain.GenderOption
import com.weldaza.fma.core.domain.LiabilityWaiver
import com.weldaza.fma.core.domain.Province
import com.weldaza.fma.core.domain.ReferralOption
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberProfileRequiredFieldsEntity
import com.weldaza.fma.feature.profile.domain.BooleanOption
import com.weldaza.fma.feature.profile.domain.ProfileUser
import java.time.LocalDate

/** A field of the profile editor: still the stored value, or changed by the user. */
sealed class ProfileEditorField<T> {
    /**
     * Both variants expose the value the same way, so code that writes values back reads value
     * without caring which variant it holds.
     */
    abstract val value: T

    data class Unchanged<T>(override val value: T) : ProfileEditorField<T>()
    /**
     * When a pending update is merged onto stored state, only an Edited field wins; a pending
     * Unchanged field is ignored.
     */
    data class Edited<T>(override val value: T) : ProfileEditorField<T>()
}

/** The profile editor's fields; [edited] holds the liability release answer. */
data class SubscriberClientProfileEditorState(
    val edited: ProfileEditorField<BooleanOption>,
    val mobilePhone: ProfileEditorField<String>,
    val workPhone: ProfileEditorField<String>,
    val homePhone: ProfileEditorField<String>,
    val country: ProfileEditorField<Country2?>,
    val addressLine1: ProfileEditorField<String>,
    val city: ProfileEditorField<String>,
    val state: ProfileEditorField<Province?>,
    val zip: ProfileEditorField<String>,
    val emergencyName: ProfileEditorField<String>,
    val emergencyRelationship: ProfileEditorField<String>,
    val emergencyMobilePhone: ProfileEditorField<String>,
    val emergencyEmail: ProfileEditorField<String>,
    val birthdate: ProfileEditorField<LocalDate>,
    val gender: ProfileEditorField<GenderOption?>,
    val referredBy: ProfileEditorField<ReferralOption?>,
    val firstName: ProfileEditorField<String>,
    val middleName: ProfileEditorField<String>,
    val lastName: ProfileEditorField<String>,
    val joinMyList: ProfileEditorField<Boolean>,
)

/** A profile shown read-only: the user's name and email at a location. */
data class ViewProfile(val name: String, val email: String?, val locationId: Int, val siteId: SiteId, val currencyCode: String)

/**
 * Default means there is no site-specific text; Custom carries a title and message to show
 * instead.
 */
sealed class SiteMessage {
    object Default : SiteMessage()
    data class Custom(val title: String, val message: String) : SiteMessage()
}

/** What the profile screen shows. */
sealed class ProfileViewState {
    object Loading : ProfileViewState()
    /**
     * Keeps the throwable alongside the title and message that are ready to show.
     */
    data class Error(val error: Throwable, val title: String, val message: String) : ProfileViewState()
    data class ViewOnly(val profile: ViewProfile) : ProfileViewState()
    data class SiteUnavailable(val message: SiteMessage) : ProfileViewState()
    /**
     * Everything the form needs at once: the current values, which fields are required, the
     * country, state, gender and referral choices, the user's identity, the waiver, and the
     * location.
     */
    data class Editor(
        val state: SubscriberClientProfileEditorState,
        val requiredFields: SubscriberProfileRequiredFieldsEntity,
        val countries: List<Country2>,
        val states: List<Province>,
        val genderOptions: List<GenderOption>,
        val referralOptions: List<ReferralOption>,
        val identity: ProfileUser.UserIdentityInfo,
        val liabilityWaiver: LiabilityWaiver,
        val locationId: Int,
    ) : ProfileViewState()
}
