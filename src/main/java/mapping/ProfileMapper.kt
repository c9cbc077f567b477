/*
 * Builds the profile editor's starting state. A stored profile goes through toProfileEditorState
 * with the region, referral and gender options. A new profile takes the pending update if there is
 * one, or else a blank state holding only the identity's first and last names. Every field is
 * wrapped in Unchanged, so a new editor starts with nothing marked as edited. ReferralMatcher
 * looks up a referral option by id.
 */
package mapping

import app.mapping2.toProfileEditorState
import com.weldaza.fma.core.domain.GenderOption
import com.weldaza.fma.core.domain.ReferralOption
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.profile.domain.BooleanOption
import com.weldaza.fma.feature.profile.domain.ProfileRegion
import com.weldaza.fma.feature.profile.domain.ProfileUser
import com.weldaza.fma.feature.profile.presentation.ProfileEditorField.Unchanged
import com.weldaza.fma.feature.profile.presentation.SubscriberClientProfileEditorState
import java.time.LocalDate

/** Editor states from a stored profile, or for a new one. */
object ProfileMapper {
    /**
     * Pure delegation: null referral or gender options are passed through as they are.
     */
    fun toEditorState(
        profile: SubscriberClientProfile,
        userRegion: ProfileRegion,
        referralOption: ReferralOption?,
        genderOption: GenderOption?,
    ): SubscriberClientProfileEditorState = profile.toProfileEditorState(userRegion, referralOption, genderOption)

    /** A new profile: the pending update when there is one, else the identity's names and everything else empty. */
    fun toEditorState(identity: ProfileUser.UserIdentityInfo, pending: SubscriberClientProfileEditorState?): SubscriberClientProfileEditorState =
        pending ?: SubscriberClientProfileEditorState(
            edited = Unchanged(BooleanOption.NO), mobilePhone = Unchanged(""), workPhone = Unchanged(""),
            homePhone = Unchanged(""), country = Unchanged(null), addressLine1 = Unchanged(""), city = Unchanged(""),
            state = Unchanged(null), zip = Unchanged(""), emergencyName = Unchanged(""),
            emergencyRelationship = Unchanged(""), emergencyMobilePhone = Unchanged(""), emergencyEmail = Unchanged(""),
            // LocalDate.MAX stands for an unknown birth date, as in the profile cache.
            birthdate = Unchanged(LocalDate.MAX), gender = Unchanged(null), referredBy = Unchanged(null),
            firstName = Unchanged(identity.firstName.orEmpty()), middleName = Unchanged(""),
            lastName = Unchanged(identity.lastName.orEmpty()), joinMyList = Unchanged(false),
        )
}

object ReferralMatcher {
    /**
     * Returns the first option in list order whose id equals id, so with duplicate ids the earlier
     * option wins; no match gives null.
     */
    fun findById(options: List<ReferralOption>, id: String?): ReferralOption? = options.firstOrNull { it.id == id }
}
