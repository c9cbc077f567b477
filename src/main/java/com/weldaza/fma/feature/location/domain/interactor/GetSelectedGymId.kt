package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.core.domain.FlowUseCase
import gymstorage.GymIdStorage
import kotlinx.coroutines.flow.Flow

/**
 * The snapshot read and the flow both come from the same storage object.
 */
class GetSelectedGymId(
    private val gymIdStorage: GymIdStorage
) : FlowUseCase<Unit, Long> {
    /**
     * Reads the currently selected gym id without subscribing.
     */
    fun currentGymId(): Long = gymIdStorage.currentGymId()

    /**
     * Observes the selected gym id.
     */
    override fun invoke(param: Unit): Flow<Long> = gymIdStorage.observeGymId()
}
