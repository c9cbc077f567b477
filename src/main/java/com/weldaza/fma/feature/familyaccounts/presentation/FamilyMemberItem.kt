package com.weldaza.fma.feature.familyaccounts.presentation

/** A row of the family member picker. */
data class FamilyMemberItem(val user: FamilyAccountUser, val isSelected: Boolean)
