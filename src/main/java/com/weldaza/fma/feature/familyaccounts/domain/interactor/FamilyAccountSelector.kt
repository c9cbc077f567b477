/*
 * Mirrors the store's selection into a state flow, so callers can read the chosen related member
 * without suspending.
 */
package com.weldaza.fma.feature.familyaccounts.domain.interactor

import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.domain.FamilyUsersStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** The family member other than the user themself that the app books for, when one is picked. */
interface FamilyAccountsRepository {
    fun selectedRelatedUser(): IdentityUserId?
}

/** Follows the family store's selection, so it can be read without suspending. */
class FamilyAccountSelector(store: FamilyUsersStore) : FamilyAccountsRepository {
    /**
     * Maps the self member to null, so only someone else counts. The flow is shared eagerly in its
     * own scope and lasts as long as this object. It starts at null and stays null until the
     * store's first emission arrives.
     */
    private val related = store.selected
        .map { user -> user?.takeUnless { it.isSelf }?.identityUserId }
        .stateIn(CoroutineScope(SupervisorJob() + Dispatchers.Default), SharingStarted.Eagerly, null)

    operator fun invoke(): IdentityUserId? = selectedRelatedUser()

    override fun selectedRelatedUser(): IdentityUserId? = related.value
}
