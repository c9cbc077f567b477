/*
 * Handles a tap on a family-account user: a user needing guest details only gets the guest input
 * expanded, while any other user collapses it and is selected at once.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.runtime.MutableState

import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser

internal class ClassBookingSelectUserTapAction(
    private val user: FamilyAccountUser,
    private val onUserSelected: (IdentityUserId) -> Unit,
    private val guestInputExpanded: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // A guest is selected later, by ClassBookingSelectUserSubmitAction, once both names are
        // non-blank.
        if (user.needsGuestDetails) {
            setGuestInputExpanded(guestInputExpanded, true)
        } else {
            setGuestInputExpanded(guestInputExpanded, false)
            onUserSelected(user.identityUserId)
        }
    }
}
