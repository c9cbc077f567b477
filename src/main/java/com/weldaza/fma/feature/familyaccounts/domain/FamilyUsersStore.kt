/*
 * Holds the loaded family and the selected member id in two state flows. users and selected
 * combine these flows, so a change to either one re-emits. load fills the family and falls back to
 * the self member when the current choice is missing. select changes the choice, and clear resets
 * both.
 */
package com.weldaza.fma.feature.familyaccounts.domain

import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.data.FamilyAccountService
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.Flow
import retrofit2.HttpException

/**
 * The app-wide family state: the signed-in user's family and the member the app acts for (the
 * user themself until another member is chosen). Every screen reads the same instance.
 */
class FamilyUsersStore(private val service: FamilyAccountService) {
    /**
     * Null means not yet loaded or cleared, which is different from an empty family.
     */
    private val family = MutableStateFlow<List<FamilyAccountUser>?>(null)
    private val selectedId = MutableStateFlow<IdentityUserId?>(null)

    val isLoaded: StateFlow<Boolean> get() = loaded
    private val loaded = MutableStateFlow(false)

    /** The family, each marked as selected or not. */
    val users: Flow<List<FamilyAccountUser>> = combine(family, selectedId) { users, id ->
        users.orEmpty().map { it.copy(isSelected = it.identityUserId == id) }
    }

    val selected: Flow<FamilyAccountUser?> = combine(family, selectedId) { users, id ->
        users?.firstOrNull { it.identityUserId == id }
    }

    /** Loads the family once (again when [force]); the user themself is selected when no one is. Signed out there is none. */
    suspend fun load(force: Boolean = false): List<FamilyAccountUser> {
        // A loaded family is returned without a request unless force is set. An empty list also
        // counts as loaded.
        family.value?.takeUnless { force }?.let { return it }
        val dtos = try {
            service.getFamilyUsers()
        } catch (e: HttpException) {
            // A 401 answers an empty family without touching state, so isLoaded stays false and a
            // later load tries again.
            if (e.code() == 401) return emptyList() else throw e
        }
        val users = dtos.map {
            FamilyAccountUser(IdentityUserId(it.identityUserId), it.firstName, it.lastName, it.self, it.restricted)
        }
        family.value = users
        // Keeps the current choice while that member is still in the family. Otherwise it falls
        // back to the self member, or to null when no member is marked self. Example: with B
        // chosen, a reload that returns only A (self) selects A.
        if (users.none { it.identityUserId == selectedId.value }) selectedId.value = users.firstOrNull { it.isSelf }?.identityUserId
        loaded.value = true
        return users
    }

    /** The member the app acts for, loading the family first when needed. */
    suspend fun selectedUser(): FamilyAccountUser? {
        val users = load()
        return users.firstOrNull { it.identityUserId == selectedId.value }
    }

    /** Signed out: no family and no one acted for, until the next load. */
    fun clear() {
        family.value = null
        selectedId.value = null
        loaded.value = false
    }

    /** Acts for [id] from now on; restricted members and strangers to the family are refused. */
    fun select(id: IdentityUserId): Boolean {
        val user = family.value?.firstOrNull { it.identityUserId == id }
        if (user == null || user.isRestricted) return false
        selectedId.value = id
        return true
    }
}
