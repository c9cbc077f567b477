/*
 * Backs a gym picker screen: it loads the location list once, when the locations LiveData first
 * gains an active observer, with the result shaped into a Result2 by SuspendComposeResult.of;
 * selecting a gym runs application initialisation for it and publishes the returned UiState.
 */
package com.weldaza.fma.feature.location.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.feature.navigation.domain.interactor.GetWapLocations
import com.weldaza.fma.feature.profile.domain.interactor.ClearLocationData
import com.weldaza.fma.feature.splash.domain.interactor.InitializeApplicationData
import navrequest.NavigationRequest
import app.ui.state.UiState
import kotlinx.coroutines.launch

class LocationPickerViewModel(
    private val clearLocationData: ClearLocationData,
    private val getWapLocations: GetWapLocations,
    private val initializeApplicationData: InitializeApplicationData
) : ViewModel() {

    /**
     * Written only by selectGymId; the UI reads it through state.
     */
    private val mutableState = MutableLiveData<UiState>()
    val state: LiveData<UiState> = mutableState

    val locations: LiveData<Result2<List<WapLocationEntity>>> = liveData {
        emit(SuspendComposeResult.of {
            getWapLocations.fetchLocations(NavigationRequest())
        })
    }

    fun selectGymId(gymId: Long) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed;
            // clearing the ViewModel cancels a pending initialize and posts nothing.
            mutableState.value = initializeApplicationData.initialize(
                InitializeApplicationData.Request.SelectGym(gymId)
            )
        }
    }

    var selectedGymId: Long? = null

}
