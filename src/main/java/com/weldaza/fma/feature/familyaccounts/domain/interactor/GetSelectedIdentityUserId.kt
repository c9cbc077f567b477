/*
 * Reads the selected member's identity id, loading the family first when needed.
 */
package com.weldaza.fma.feature.familyaccounts.domain.interactor

import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.domain.FamilyUsersStore

/** The identity of the family member the app acts for; null when the family can't be had. */
class GetSelectedIdentityUserId(private val store: FamilyUsersStore) {
    /**
     * Any load failure becomes null instead of an exception.
     */
    suspend operator fun invoke(): IdentityUserId? = runCatching { store.selectedUser() }.getOrNull()?.identityUserId
}
