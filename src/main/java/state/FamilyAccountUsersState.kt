/*
 * Default carries no users; UserList holds the family members to choose from, and that list may be
 * empty.
 */
package state

import com.weldaza.fma.feature.familyaccounts.presentation.FamilyMemberItem

/** Who a class can be booked for: the signed-in user only, or a list to pick from. */
sealed class FamilyAccountUsersState {
    object Default : FamilyAccountUsersState()
    data class UserList(val users: List<FamilyMemberItem>) : FamilyAccountUsersState()
}
