/*
 * Acts as the guest form's confirm handler, holding the name states so that it reads their text at
 * the moment of the click rather than when it was built.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.runtime.MutableState
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser

/**
 * Reports the typed first and last names, then the guest user's id, on confirm.
 */
internal class ClassBookingSelectUserConfirmClick(
    private val onUserSelected: (IdentityUserId) -> Unit,
    private val user: FamilyAccountUser,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
    private val onGuestNamed: (String, String) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        // Names are trimmed first, so " Ana " becomes "Ana", and they are reported before the
        // selection is.
        onGuestNamed(firstName.value.trim(), lastName.value.trim())
        onUserSelected(user.identityUserId)
    }
}
