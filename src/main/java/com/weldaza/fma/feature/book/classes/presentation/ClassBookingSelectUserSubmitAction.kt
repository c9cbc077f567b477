package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.foundation.text.KeyboardActionScope

import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser

/**
 * Keyboard submit selects the user directly; entered guest details are not read here.
 */
internal class ClassBookingSelectUserSubmitAction(
    private val onUserSelected: (IdentityUserId) -> Unit,
    private val user: FamilyAccountUser
) : Function1<KeyboardActionScope, Unit> {
    override fun invoke(action: KeyboardActionScope) {
        onUserSelected(user.identityUserId)
    }
}
