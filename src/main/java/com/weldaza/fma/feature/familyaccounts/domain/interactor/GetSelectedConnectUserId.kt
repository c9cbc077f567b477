/*
 * Exposes the selected member's id as a flow of ConnectUserId.
 */
package com.weldaza.fma.feature.familyaccounts.domain.interactor

import com.weldaza.fma.feature.familyaccounts.domain.FamilyUsersStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** The id of the family member the app acts for. */
data class ConnectUserId(val id: String)

class GetSelectedConnectUserId(private val store: FamilyUsersStore) {
    /**
     * The store re-emits on every family reload. distinctUntilChanged drops repeats of the same
     * id, which compare equal as data class values.
     */
    operator fun invoke(): Flow<ConnectUserId?> =
        store.selected.map { user -> user?.identityUserId?.let { ConnectUserId(it.value) } }.distinctUntilChanged()
}
