/*
 * Exposes the selected gym's settings, either once by suspending on the gym-info lookup or as a
 * flow that follows gym-info changes.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.CartUpdate
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

/**
 * Provides the settings of the selected gym.
 */
class GetGymSettings(
    private val getSelectedGymInfo: GetSelectedGymInfo,
) : FlowUseCase<Unit, CartUpdate> {

    /**
     * The !! throws NullPointerException when no gym info is selected, instead of returning null.
     */
    suspend fun asSuspending() =
        getSelectedGymInfo.fetchSelectedGymInfo()!!.settings

    suspend fun getGymSettings() = asSuspending()

    override operator fun invoke(param: Unit): Flow<CartUpdate> {
        // mapNotNull skips emissions where gym info or its settings are null.
        return getSelectedGymInfo(Unit).mapNotNull { it?.settings }
    }
}
