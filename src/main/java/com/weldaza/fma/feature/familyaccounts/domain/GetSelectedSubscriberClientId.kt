/*
 * Combines the store's selected member with the selected location's site id in a repository lookup
 * of the client id.
 */
package com.weldaza.fma.feature.familyaccounts.domain

import app.data.DataSource
import app.data.FamilyAccountRepository
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocationSubscriberId

/** The client record, at the selected location's site, of the family member the app acts for; null when there is none. */
class GetSelectedSubscriberClientId(
    private val store: FamilyUsersStore,
    private val getSelectedLocationSubscriberId: GetSelectedLocationSubscriberId,
    private val familyAccountRepository: FamilyAccountRepository,
) {
    suspend operator fun invoke(): SubscriberClientId? {
        // Loading the family can throw on non-401 HTTP errors, and these propagate; no selected
        // member gives null.
        val user = store.selectedUser() ?: return null
        return familyAccountRepository.getFamilyAccount(user.identityUserId, getSelectedLocationSubscriberId(), DataSource.CachedSource).clientId
    }
}
