/*
 * Keeps the More tab's rows as state and reloads them after the member signs in or out, with at
 * most one collection running at a time.
 */
package com.weldaza.fma.feature.navigation.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.core.domain.invoke
import com.weldaza.fma.feature.authentication.domain.interactor.SignIn
import com.weldaza.fma.feature.authentication.domain.interactor.SignOut
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo
import com.weldaza.fma.feature.navigation.domain.interactor.GetMoreTabItems
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import moretab.MoreTabItem

/** The More tab's rows, reloaded after every sign-in or sign-out. */
class MoreViewModel(
    private val getMoreTabItems: GetMoreTabItems,
    private val selectedGymInfo: GetSelectedGymInfo,
    private val signIn: SignIn,
    private val signOut: SignOut,
) : ViewModel() {
    private val mutableItems = MutableStateFlow<List<MoreTabItem>>(emptyList())
    val items: StateFlow<List<MoreTabItem>> = mutableItems

    private var loading: Job? = null

    /** Collects the rows anew, ending the previous collection. */
    fun load() {
        // Cancelling the earlier job keeps two collections from writing rows in turn; a failing
        // source clears the rows to an empty list.
        loading?.cancel()
        loading = viewModelScope.launch {
            getMoreTabItems().catch { mutableItems.value = emptyList() }.collect { mutableItems.value = it }
        }
    }

    /** Login and register both go through the sign-in service, which creates the account when needed. */
    fun signIn() {
        viewModelScope.launch {
            // A failed sign-in is swallowed, and the rows reload either way so they match the
            // current account state.
            runCatching { signIn.invoke() }
            load()
        }
    }

    fun signOut() {
        // Sign-out runs at once on the caller's thread, and only then do the rows reload.
        signOut.invoke()
        load()
    }

    /** The selected location's help page, which the support row opens. */
    suspend fun helpUrl(): String? = selectedGymInfo.fetchSelectedGymInfo()?.settings?.helpUrl?.ifEmpty { null }
}
