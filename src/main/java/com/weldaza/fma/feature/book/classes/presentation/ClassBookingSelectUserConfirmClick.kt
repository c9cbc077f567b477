package com.weldaza.fma.feature.book.classes.presentation

import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser

/**
 * Reports the guest user's id on confirm; the typed first and last names are not passed along.
 */
internal class ClassBookingSelectUserConfirmClick(
    private val onUserSelected: (IdentityUserId) -> Unit,
    private val user: FamilyAccountUser
) : Function0<Unit> {
    override fun invoke() {
        onUserSelected(user.identityUserId)
    }
}
