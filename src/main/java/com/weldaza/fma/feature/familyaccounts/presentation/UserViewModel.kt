/*
 * Wraps the shared store as LiveData for views, loads the family on creation, and raises a refresh
 * flag after a successful switch. It also holds a cart-loading flag and checks for a sign-in
 * token.
 */
package com.weldaza.fma.feature.familyaccounts.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.domain.FamilyUsersStore
import com.mindbodyonline.data.services.MbAuth
import kotlinx.coroutines.launch

/**
 * The family member the app acts for, shared by the screens that act for someone (booking,
 * checkout, the schedule, the profile). All instances read one [FamilyUsersStore], so a switch made
 * on one screen reaches the others.
 */
class UserViewModel(private val store: FamilyUsersStore, private val mbAuth: MbAuth = MbAuth()) : ViewModel() {

    /** The family, for the selection list. */
    val users: LiveData<List<FamilyAccountUser>> = store.users.asLiveData()

    /**
     * asLiveData collects the store only while the LiveData is observed.
     */
    val selectedUser: LiveData<FamilyAccountUser?> = store.selected.asLiveData()

    /** More than the user themself to choose from. */
    val familyAccountsEnabled: LiveData<Boolean> = users.map { it.size > 1 }

    /**
     * Set to true after a successful selection; a screen that acts on it can reset it through
     * setRefreshRequested.
     */
    private val refresh = MutableLiveData(false)
    val refreshRequested: LiveData<Boolean> get() = refresh

    init {
        loadUser()
    }

    fun selectedUser(): LiveData<FamilyAccountUser?> = selectedUser

    fun familyUsers(): LiveData<List<FamilyAccountUser>> = users

    fun isUserLoaded(): LiveData<Boolean> = store.isLoaded.asLiveData()

    /** Loads the family, keeping the current choice. */
    fun loadUser() {
        // Failures are swallowed and the previous state is kept. The store skips the request when
        // the family is already loaded.
        viewModelScope.launch { runCatching { store.load() } }
    }

    /** Acts for [identityUserId] from now on (refused for restricted members); [region] is the screen asking. */
    fun selectUser(identityUserId: IdentityUserId, region: String?) {
        // A refused choice, such as a restricted member, leaves both the selection and the refresh
        // flag unchanged.
        if (store.select(identityUserId)) setRefreshRequested(true)
    }

    fun switchUser(identityUserId: IdentityUserId, region: String?) = selectUser(identityUserId, region)

    private val cartLoading = MutableLiveData(false)

    /** A cart request runs for this user (booking screens show it as loading). */
    fun setCartLoading(loading: Boolean) {
        // Writing value must happen on the main thread.
        cartLoading.value = loading
    }

    fun loadingState(): LiveData<Boolean> = cartLoading

    fun refreshSignal(): LiveData<Boolean> = refreshRequested

    /**
     * True whenever the auth object returns a token.
     */
    fun isLoggedIn(): Boolean = mbAuth.getToken() != null

    fun setRefreshRequested(requested: Boolean) {
        refresh.value = requested
    }
}
