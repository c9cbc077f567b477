package com.weldaza.fma.feature.navigation.domain.interactor

import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.fullName
import com.weldaza.fma.core.flags.isFlagEnabled
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.profile.domain.LoginStatus
import com.weldaza.fma.feature.profile.domain.interactor.GetPrimarySubscriberClientCheckInId
import com.weldaza.fma.feature.profile.domain.interactor.GetSelectedSubscriberClientProfile
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transformLatest
import masterlocation.MasterLocationRequest
import moretab.MoreTabItem
import result.Result

/**
 * Use method to get more tab items based on authentication and subscriber status.
 * Returns an ordered list.
 * @param selectedSubscriberClientProfile the use case that provides access to the currently selected subscriber client profile
 * @param selectedGymInfo the use case to get the selected gym info
 * @param primarySubscriberClientCheckInId the use case that provides access to the primary subscriber client check in id
 * @param userLoginStatus the use case to get user login status
 */
class GetMoreTabItems constructor(
    private val selectedSubscriberClientProfile: GetSelectedSubscriberClientProfile,
    private val selectedGymInfo: GetSelectedGymInfo,
    private val primarySubscriberClientCheckInId: GetPrimarySubscriberClientCheckInId,
    private val userLoginStatus: GetUserLoginStatus,
    private val masterLocationId: GetMasterLocationId,
    private val selectedLocation: GetSelectedLocation
) : FlowUseCase<Unit, List<MoreTabItem>> {

    /** Emits the rows again for each change of the selected location. */
    override operator fun invoke(param: Unit): Flow<List<MoreTabItem>> = selectedLocation(Unit).transformLatest {
        // Any result other than success, such as a failure, leaves the profile null, and the
        // profile entry further down is then skipped without an error.
        val profile =
            (selectedSubscriberClientProfile() as? Result.Success)?.value
        val isAuthenticated = userLoginStatus() == LoginStatus.AUTHENTICATED
        val selectedGymInfo = selectedGymInfo.fetchSelectedGymInfo() ?: return@transformLatest
        val siteName = selectedGymInfo.contactInfo.title
        // The order of adds is the order the caller receives, so moving a step changes where that
        // item appears.
        val items = buildList<MoreTabItem> {
            // The profile entry needs all three: check-in enabled for the site, an authenticated
            // user and a loaded profile. When it is added, it is always first in the list.
            if (selectedGymInfo.settings.isSubscriberClientCheckInEnabled && isAuthenticated && profile != null) {
                val checkInId = primarySubscriberClientCheckInId()
                add(
                    MoreTabItem.Profile(
                        name = profile.info.fullName(),
                        checkInId = checkInId?.value,
                        null,
                        siteName = siteName
                    )
                )
            }
            // Add waitlist entry if logged in and the gym supports the waitlist feature
            if (isAuthenticated && selectedGymInfo.settings.isWaitlistSettingEnabled) {
                add(MoreTabItem.Waitlist)
            }
            add(MoreTabItem.Home)
            // Only add the feature tab item if the user is logged in and the feature flag is enabled
            if (isAuthenticated && isFlagEnabled()) {
                add(MoreTabItem.Feature)
            }
            add(MoreTabItem.Store)
            add(MoreTabItem.Help)
            // The lookup runs only for sites with a master location, which avoids the call
            // elsewhere.
            if (selectedGymInfo.settings.hasMasterLocation) {
                val locationMasterResult = masterLocationId(
                    MasterLocationRequest(
                        siteId = selectedGymInfo.siteId.toInt(),
                        locationId = selectedGymInfo.locationId,
                    ),
                )
                // Messages appears only when the master location lookup returns a positive id, so
                // a zero or negative result hides it even when the site has a master location.
                if (locationMasterResult > 0) {
                    add(MoreTabItem.Messages)
                }
            }
            add(MoreTabItem.Divider)
            // An empty help URL means there is nothing to open, so the support entry is left out.
            if (selectedGymInfo.settings.helpUrl.isNotEmpty()) {
                add(MoreTabItem.Support)
            }
            // The list always ends with either logout alone or login followed by register, never
            // both.
            if (isAuthenticated) {
                add(MoreTabItem.Logout)
            } else {
                add(MoreTabItem.Login)
                add(MoreTabItem.Register)
            }
        }
        // A later login change is not followed here: the caller collects again after one.
        emit(items)
    }
}
