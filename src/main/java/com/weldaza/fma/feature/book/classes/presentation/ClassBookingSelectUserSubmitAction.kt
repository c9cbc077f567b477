package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser

/**
 * Keyboard submit reports the entered guest names, then selects the user, once both names are given.
 */
internal class ClassBookingSelectUserSubmitAction(
    private val onUserSelected: (IdentityUserId) -> Unit,
    private val user: FamilyAccountUser,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
    private val onGuestNamed: (String, String) -> Unit,
) : Function1<KeyboardActionScope, Unit> {
    override fun invoke(action: KeyboardActionScope) {
        // The same test as the confirm button: both names must have non-whitespace text.
        if (firstName.value.isBlank() || lastName.value.isBlank()) return
        onGuestNamed(firstName.value.trim(), lastName.value.trim())
        onUserSelected(user.identityUserId)
    }
}
