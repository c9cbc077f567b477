/*
 * Supplies the profile editor with its data and saving. The identity and client record come from
 * FamilyUsersStore and SubscriberProfileRepository. Site settings, gender options and referral
 * types are looked up by the selected location's subscriber id, which must parse as an integer.
 * The region is matched against the country and province lists. SaveSubscriberClientProfile sets
 * and clears the pending state flow, so one shared instance must reach every user.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import app.data.DataSource
import app.data.LocationRepository
import app.data.PaymentMethodRepository
import app.data.SiteRepository
import app.data.SubscriberProfileRepository
import clientprofile.ClientResult
import clientprofile.SiteSettings
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.GenderOption
import com.weldaza.fma.core.domain.ReferralOption
import com.weldaza.fma.feature.familyaccounts.domain.FamilyUsersStore
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocationSubscriberId
import com.weldaza.fma.feature.profile.data.ProfileSiteService
import com.weldaza.fma.feature.profile.domain.ProfileRegion
import com.weldaza.fma.feature.profile.domain.ProfileUser
import com.weldaza.fma.feature.profile.presentation.SubscriberClientProfileEditorState
import com.weldaza.fma.feature.profile.presentation.mapper.applyTo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import params.PaymentMethodsParam
import params.ProvincesParam
import params.CountriesParam
import region.RegionRequest
import retrofit2.HttpException

/** The identity of the family member the app acts for; null until the family is known. */
class GetSelectedUserIdentityInfo(private val store: FamilyUsersStore) : FlowUseCase<Unit, ProfileUser.UserIdentityInfo?> {
    override fun invoke(param: Unit): Flow<ProfileUser.UserIdentityInfo?> = flow {
        // load completes before store.selected is collected. Equal consecutive identities are
        // emitted once, and email is always null.
        store.load()
        emitAll(store.selected.map { user ->
            user?.let { ProfileUser.UserIdentityInfo(it.identityUserId, it.firstName, it.lastName, null) }
        }.distinctUntilChanged())
    }
}

/** The client record, at the selected location's site, of the family member the app acts for. */
class GetSelectedClientProfileResult(
    private val store: FamilyUsersStore,
    private val getSelectedLocationSubscriberId: GetSelectedLocationSubscriberId,
    private val repository: SubscriberProfileRepository,
) {
    suspend operator fun invoke(): ClientResult = try {
        // With no user selected, the IllegalStateException from error lands in the general catch
        // and becomes ClientResult.Error; a null profile gives NoClient.
        val user = store.selectedUser() ?: error("no user to act for")
        repository.getSubscriberProfile(user.identityUserId, getSelectedLocationSubscriberId(), DataSource.NetworkSource)
            ?.let { ClientResult.Success(ClientResult.Subscriber(it)) } ?: ClientResult.NoClient
    } catch (e: HttpException) {
        // This catch must come before the general one, which would otherwise take every
        // HttpException. A 404 means there is no client record, and any other status is an error.
        if (e.code() == 404) ClientResult.NoClient else ClientResult.Error(e)
    } catch (e: Exception) {
        ClientResult.Error(e)
    }
}

/** The selected site's client-profile settings. */
class GetAllowCreateSubscriberClientProfileSetting(
    private val getSelectedLocationSubscriberId: GetSelectedLocationSubscriberId,
    private val service: ProfileSiteService,
) {
    /**
     * Makes one network request per call; the required fields in the same response are dropped
     * here.
     */
    suspend operator fun invoke(): SiteSettings =
        service.getProfileSettings(getSelectedLocationSubscriberId().value.toInt())
            .let { SiteSettings(it.allowCreate, it.allowEdit, it.unavailableTitle, it.unavailableMessage) }
}

/** The stored profile's country (else the device region's) and its state, as entries of the known lists. */
class GetUserRegion(private val locationRepository: LocationRepository) {
    suspend operator fun invoke(request: RegionRequest): ProfileRegion {
        val countries = locationRepository.getCountriesSuspend(CountriesParam())
        // Codes are compared ignoring case. The profile's countryCode wins, and regionCode is
        // tried only when countryCode matches nothing, so countryCode "fr" with regionCode "US"
        // gives the entry coded FR.
        val country = countries.firstOrNull { it.code.equals(request.profile.countryCode, true) }
            ?: countries.firstOrNull { it.code.equals(request.regionCode, true) }
        // Provinces are requested only when a country matched. The profile's state matches a
        // province by code or by name, ignoring case, so "on" and "Ontario" both match a province
        // coded ON and named Ontario.
        val state = country?.let { locationRepository.getProvincesSuspend(ProvincesParam(it.code)) }
            ?.firstOrNull { it.code.equals(request.profile.state, true) || it.name.equals(request.profile.state, true) }
        return ProfileRegion(country, state)
    }
}

/** The selected site's gender options for a country. */
class GetGenderOptions(
    private val getSelectedLocationSubscriberId: GetSelectedLocationSubscriberId,
    private val repository: PaymentMethodRepository,
) {
    /**
     * A null list from the repository becomes empty; the site id comes from the selected location.
     */
    suspend operator fun invoke(country: String): List<GenderOption> = repository.getPaymentMethods(
        PaymentMethodsParam(getSelectedLocationSubscriberId().value.toInt(), country), DataSource.NetworkSource,
    ).orEmpty()
}

/** The selected site's "referred by" answers. */
class GetReferralTypes(
    private val getSelectedLocationSubscriberId: GetSelectedLocationSubscriberId,
    private val siteRepository: SiteRepository,
) {
    suspend operator fun invoke(): List<ReferralOption> = siteRepository.getSites(getSelectedLocationSubscriberId().value.toInt())
}

/** Profile edits submitted but not yet accepted by the backend (null when none); the editor shows them merged in. */
class GetPendingSubscriberClientProfileUpdate : FlowUseCase<Unit, SubscriberClientProfileEditorState?> {
    /**
     * Starts null. As a StateFlow it keeps only the latest value and does not re-emit a value
     * equal to the current one.
     */
    val pending = MutableStateFlow<SubscriberClientProfileEditorState?>(null)

    /**
     * Returns the flow itself, so a collector gets the current value at once and then every
     * change.
     */
    override fun invoke(param: Unit): Flow<SubscriberClientProfileEditorState?> = pending
}

/** Writes the edited fields over the selected user's stored record and sends it; pending until the backend accepts. */
class SaveSubscriberClientProfile(
    private val getSelectedClientProfile: GetSelectedClientProfileResult,
    private val pendingUpdate: GetPendingSubscriberClientProfileUpdate,
    private val repository: SubscriberProfileRepository,
) {
    suspend operator fun invoke(state: SubscriberClientProfileEditorState) {
        // Set first, so the editor shows the edits during the network round trip.
        pendingUpdate.pending.value = state
        // The client record is fetched again on each save, and the edited fields are applied over
        // it.
        when (val client = getSelectedClientProfile()) {
            is ClientResult.Success -> repository.saveSubscriberProfile(state.applyTo(client.subscriber.profile))
            is ClientResult.NoClient -> error("no client record to save to")
            is ClientResult.Error -> throw client.exception
        }
        pendingUpdate.pending.value = null
    }
}
