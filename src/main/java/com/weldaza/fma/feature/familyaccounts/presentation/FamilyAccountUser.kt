/*
 * An immutable family member record; the store copies it to set isSelected.
 */
package com.weldaza.fma.feature.familyaccounts.presentation

import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/** A person the app can act for: the signed-in user ([isSelf]) or one of their family members. */
data class FamilyAccountUser(
    val identityUserId: IdentityUserId,
    val firstName: String,
    val lastName: String,
    val isSelf: Boolean,
    val isRestricted: Boolean,
    val isSelected: Boolean = false,
    val profileImageUrl: String? = null,
) {
    /**
     * Joins the names with one space, so "Ann" and "Lee" give "Ann Lee".
     */
    val displayName: String get() = "$firstName $lastName"
}
