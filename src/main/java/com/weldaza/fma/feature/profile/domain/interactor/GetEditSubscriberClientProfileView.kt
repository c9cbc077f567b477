/*
 * Builds the stream of screen states for viewing, creating or editing the selected subscriber's
 * client profile. Each emitted identity triggers a parallel load of form data (countries, required
 * fields, waiver, gender and referral options) and then a lookup of the selected client profile.
 * That result picks the editable merged view, the read-only view, the creation view or a
 * site-unavailable message. Editor states are rebuilt on each pending-update emission. Loading is
 * emitted first, and any upstream failure becomes a single Error state.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import clientprofile.ClientResult
import clientprofile.SiteSettings
import com.weldaza.fma.core.data.remote.exception.NoNetworkException
import com.weldaza.fma.core.domain.Country2 as Country
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.invoke
import com.weldaza.fma.core.domain.GenderOption
import com.weldaza.fma.core.domain.LiabilityWaiver
import com.weldaza.fma.core.domain.Province
import com.weldaza.fma.core.domain.ReferralOption
import com.weldaza.fma.core.domain.SubscriberProfileRequiredFieldsEntity as SubscriberProfileRequiredFields
import com.weldaza.fma.feature.login.domain.interactor.GetCountries
import com.weldaza.fma.feature.login.domain.interactor.GetProvinces
import com.weldaza.fma.feature.profile.domain.ProfileUser.UserIdentityInfo as ProfileIdentity
import com.weldaza.fma.feature.profile.presentation.ProfileViewState
import com.weldaza.fma.feature.profile.presentation.SiteMessage
import com.weldaza.fma.feature.profile.presentation.SubscriberClientProfileEditorState
import com.weldaza.fma.feature.profile.presentation.mapper.buildProfileEditorState
import com.weldaza.fma.feature.profile.presentation.mapper.mergeProfileEditorState
import com.weldaza.fma.feature.profile.presentation.mapper.toViewProfile
import app.mapping2.findByName
import mapping.ProfileMapper
import mapping.ReferralMatcher
import params.GetProfileEditViewParam
import province.ProvinceQuery
import region.RegionRequest
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onStart

class GetEditSubscriberClientProfileView(
    private val getSelectedSubscriberClientProfile: GetSelectedClientProfileResult,
    private val getRequiredFields: GetRequiredSubscriberProfileFields,
    private val getCountries: GetCountries,
    private val getProvinces: GetProvinces,
    private val getSelectedUserIdentityInfo: GetSelectedUserIdentityInfo,
    private val getLiabilityWaiver: GetLiabilityWaiver,
    private val getGymSettings: GetGymSettings,
    private val getUserRegion: GetUserRegion,
    private val getGenderOptions: GetGenderOptions,
    private val getReferralTypes: GetReferralTypes,
    private val getPendingSubscriberClientProfileUpdate: GetPendingSubscriberClientProfileUpdate,
    private val getAllowCreateSubscriberClientProfileSetting: GetAllowCreateSubscriberClientProfileSetting,
) : FlowUseCase<GetProfileEditViewParam?, ProfileViewState> {

    /**
     * Failures from any inner step, including a thrown client-profile error, end in one Error
     * state. NoNetworkException uses the network title and message. Any other error uses
     * errorTitle with an empty message.
     */
    override operator fun invoke(param: GetProfileEditViewParam?): Flow<ProfileViewState> {
        // This check runs when invoke is called, before the flow exists, so a null param throws to
        // the caller instead of becoming an Error state.
        param ?: error("GetProfileEditViewParam is required")

        // flatMapLatest cancels the previous identity's inner flow when a new identity arrives, so
        // data for an older user is never emitted. A null identity yields Loading until a real one
        // comes.
        return getSelectedUserIdentityInfo()
            .flatMapLatest { identity ->
                identity?.let {
                    // allowEdit and siteSettings both come from
                    // getAllowCreateSubscriberClientProfileSetting, read again for each identity
                    // emission.
                    profileViewForLoggedInUser(
                        param = param,
                        siteSettings = getAllowCreateSubscriberClientProfileSetting(),
                        allowEdit = getAllowCreateSubscriberClientProfileSetting().allowEdit,
                        identity = it,
                    )
                } ?: flowOf(ProfileViewState.Loading)
            }
            .catch { error ->
                emit(
                    if (error is NoNetworkException) ProfileViewState.Error(
                        error,
                        param.networkErrorTitle,
                        param.networkErrorMessage,
                    ) else ProfileViewState.Error(
                        error,
                        param.errorTitle,
                        ""
                    )
                )
            }
            .onStart { emit(ProfileViewState.Loading) }
    }

    /**
     * coroutineScope makes this wait for all five loads; if one fails, the others are cancelled
     * and the exception reaches catch in invoke. Countries, required fields and the waiver start
     * at once.
     */
    private suspend fun fetchProfileFormData(param: GetProfileEditViewParam): ProfileFormData = coroutineScope {
        val countriesDeferred = async { getCountries() }
        val requiredFieldsDeferred = async { getRequiredFields() }
        val liabilityWaiverDeferred = async { getLiabilityWaiver() }
        // Gender and referral lookups both wait on the same required-fields result. For example,
        // with gender not required, the list is empty and getGenderOptions is never called.
        val genderOptionsDeferred = async { getGenderOptionsFor(requiredFieldsDeferred.await(), param) }
        val referralOptionsDeferred = async { getReferralOptionsFor(requiredFieldsDeferred.await()) }

        ProfileFormData(
            requiredFields = requiredFieldsDeferred.await(),
            liabilityWaiver = liabilityWaiverDeferred.await(),
            countries = countriesDeferred.await(),
            genderOptions = genderOptionsDeferred.await(),
            referralOptions = referralOptionsDeferred.await(),
        )
    }

    /**
     * Gender options are looked up by the country in param.regionInfo, not by the country stored
     * on the profile.
     */
    private suspend fun getGenderOptionsFor(
        requiredFields: SubscriberProfileRequiredFields,
        param: GetProfileEditViewParam
    ): List<GenderOption> =
        if (requiredFields.gender) getGenderOptions(param.regionInfo.country) else emptyList()

    private suspend fun getReferralOptionsFor(requiredFields: SubscriberProfileRequiredFields): List<ReferralOption> =
        if (requiredFields.referredBy) getReferralTypes() else emptyList()

    /**
     * Provinces are only fetched when the state field is required and a country is set. Otherwise,
     * or if getProvinces returns null, the list is empty.
     */
    private suspend fun getStates(country: Country?, requiredFields: SubscriberProfileRequiredFields): List<Province> {
        return if (requiredFields.state && country != null) {
            getProvinces(ProvinceQuery(country = country)) ?: emptyList()
        } else emptyList()
    }

    /**
     * Form data is loaded once per identity and reused for every pending-update emission, so it is
     * not refetched when only the pending update changes.
     */
    private data class ProfileFormData(
        val requiredFields: SubscriberProfileRequiredFields,
        val liabilityWaiver: LiabilityWaiver,
        val countries: List<Country>,
        val genderOptions: List<GenderOption>,
        val referralOptions: List<ReferralOption>
    )

    /**
     * The flow is cold: form data and the client profile are fetched only when it is collected, in
     * that order.
     */
    private suspend fun profileViewForLoggedInUser(
        param: GetProfileEditViewParam,
        allowEdit: Boolean,
        identity: ProfileIdentity,
        siteSettings: SiteSettings
    ) = flow<ProfileViewState> {
        val formData: ProfileFormData = fetchProfileFormData(param)
        /**
         * Success leads to the merged editor when editing is allowed, and otherwise to ViewOnly
         * built from identity data alone. NoClient leads to the creation editor only if the site
         * allows creation. Error is rethrown for the catch in invoke.
         */
        when (val clientProfile = getSelectedSubscriberClientProfile()) {
            is ClientResult.Success -> {
                if (allowEdit) {
                    emitAll(mergedProfileView(
                        client = clientProfile,
                        param = param,
                        formData = formData,
                        identity = identity,
                    ))
                } else {
                    emit(
                        ProfileViewState.ViewOnly(
                            profile = identity.toViewProfile(
                                param.locationId,
                                param.subscriberId,
                                param.currencyCode
                            )
                        )
                    )
                }
            }

            is ClientResult.NoClient -> {
                if (siteSettings.allowCreate) {
                    emitAll(initialProfileView(param, formData, identity))
                } else {
                    // A Custom message needs both title and message; if either is null, Default is
                    // shown.
                    emit(
                        ProfileViewState.SiteUnavailable(
                            message = if (siteSettings.title == null || siteSettings.message == null)
                                SiteMessage.Default
                            else
                                SiteMessage.Custom(siteSettings.title, siteSettings.message)
                        )
                    )
                }
            }

            is ClientResult.Error -> throw clientProfile.exception
        }
    }

    /**
     * With no client profile yet, each pending update is mapped onto the identity data alone.
     * mapLatest cancels the mapping for an older pending value once a newer one arrives.
     */
    private fun initialProfileView(
        param: GetProfileEditViewParam,
        formData: ProfileFormData,
        identity: ProfileIdentity,
    ) = getPendingSubscriberClientProfileUpdate()
        .mapLatest { pending -> ProfileMapper.toEditorState(identity, pending) }
        .map { state ->
            toEditorState(state, param, formData, identity)
        }

    /**
     * mapClientProfile runs again for every pending emission, including its getUserRegion call,
     * before the pending update is merged over the stored profile.
     */
    private fun mergedProfileView(
        client: ClientResult.Success,
        param: GetProfileEditViewParam,
        formData: ProfileFormData,
        identity: ProfileIdentity
    ) = getPendingSubscriberClientProfileUpdate()
        .mapLatest { pending -> mapClientProfile(client, param, formData.referralOptions, formData.genderOptions).mergeProfileEditorState(pending) }
        .map { state ->
            toEditorState(state, param, formData, identity)
        }

    private suspend fun toEditorState(
        state: SubscriberClientProfileEditorState,
        param: GetProfileEditViewParam,
        formData: ProfileFormData,
        identity: ProfileIdentity
    ): ProfileViewState {
        // Provinces follow the country in the current editor state, so a pending update that
        // changes the country also changes the province list.
        val states = getStates(state.country.value, formData.requiredFields)
        return state.buildProfileEditorState(
            parameters = param,
            requiredFields = formData.requiredFields,
            genderOptions = formData.genderOptions,
            referralOptions = formData.referralOptions,
            countries = formData.countries,
            states = states,
            identity = identity,
            liabilityWaiver = formData.liabilityWaiver
        )
    }

    /**
     * Builds the base editor state from the stored subscriber profile, before any pending update
     * is merged in.
     */
    private suspend fun mapClientProfile(
        client: ClientResult.Success,
        param: GetProfileEditViewParam,
        referralOptions: List<ReferralOption>,
        genderOptions: List<GenderOption>,
    ): SubscriberClientProfileEditorState {
        val profile = client.subscriber.profile
        // The user's region is resolved from the stored profile together with the region code
        // carried in param.
        val userRegion = getUserRegion(RegionRequest(profile, param.regionInfo.code))
        // If referrals are not required, referralOptions is empty, so no referral option can be
        // matched.
        val referralOption = ReferralMatcher.findById(referralOptions, profile.referredBy)
        // Match by the profile's gender; otherwise the first option is taken when it matches the region's gender
        val genderOption = genderOptions.findByName(profile.gender)
            ?: genderOptions
                .firstOrNull()
                ?.takeIf { it.code == param.regionInfo.genderCode }
        // A gender or referral that matched no option is passed on as null.
        return ProfileMapper.toEditorState(
            profile = profile,
            userRegion = userRegion,
            referralOption = referralOption,
            genderOption = genderOption,
        )
    }
}
