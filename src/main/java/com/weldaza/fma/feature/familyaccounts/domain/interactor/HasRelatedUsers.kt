/*
 * True only when the selected member is someone other than the user themself.
 */
package com.weldaza.fma.feature.familyaccounts.domain.interactor

/** Whether the app acts for a picked family member. */
class HasRelatedUsers(private val familyAccountSelector: FamilyAccountSelector) {
    operator fun invoke(): Boolean = familyAccountSelector() != null
}
