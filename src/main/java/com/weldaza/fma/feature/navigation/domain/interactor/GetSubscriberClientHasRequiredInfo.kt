package com.weldaza.fma.feature.navigation.domain.interactor

import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import requiredinfo.RequiredInfoStatus

/**
 * Whether the selected member can book: signed in, with a client record at the selected site.
 * A missing sign-in or client record is reported as the missing field.
 */
class GetSubscriberClientHasRequiredInfo(
    private val getUserLoginStatus: GetUserLoginStatus,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,
) {
    suspend fun execute(): RequiredInfoStatus {
        val clientId = getSelectedSubscriberClientId()
        val missing = listOfNotNull(
            "signIn".takeUnless { getUserLoginStatus.isLoggedIn() },
            "clientId".takeIf { clientId == null },
        )
        return RequiredInfoStatus(missing, isSubscribed = clientId != null)
    }
}
