/*
 * Runs the steps of choosing a gym in order: a refreshed gym info, then the global settings, then
 * saving the selection. It reports the outcome as a UiState instead of throwing.
 */
package com.weldaza.fma.feature.splash.domain.interactor

import app.ui.state.UiState
import com.weldaza.fma.feature.location.domain.interactor.GetGymInfo
import com.weldaza.fma.feature.location.domain.interactor.GetWapGlobalSettings
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import kotlinx.coroutines.CancellationException

/**
 * Loads what the app needs for a location: the gym's info and the owner's global settings, then
 * stores the gym as the selected one. A failed load leaves the previous selection in place.
 */
class InitializeApplicationData(
    private val getGymInfo: GetGymInfo,
    private val getWapGlobalSettings: GetWapGlobalSettings,
    private val setSelectedGymId: SetSelectedGymId,
) {
    sealed class Request {
        data class SelectGym(val gymId: Long) : Request()
    }

    suspend fun initialize(request: Request): UiState = when (request) {
        is Request.SelectGym -> try {
            val info = getGymInfo.fetchGymInfo(request.gymId, forceRefresh = true)
            // An unknown gym stops here, before settings are fetched, and is reported as a
            // NoSuchElementException naming the id.
            if (info == null) {
                UiState.Error(NoSuchElementException("no gym ${request.gymId}"))
            } else {
                getWapGlobalSettings.fetchWapLocation()
                // The selection is saved last, so it happens only after both fetches succeeded.
                setSelectedGymId(request.gymId)
                UiState.Ready(userId = null, primaryLocationId = info.locationId)
            }
        } catch (e: CancellationException) {
            // Cancellation propagates; every other exception becomes UiState.Error.
            throw e
        } catch (e: Exception) {
            UiState.Error(e)
        }
    }

    suspend operator fun invoke(request: Request): UiState = initialize(request)
}
