package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.WapLocationInfoEntity
import com.weldaza.fma.core.domain.invoke
import kotlinx.coroutines.flow.Flow

/**
 * Provides the selected gym's location info.
 *
 * - [invoke] — reactive; follows changes of the selected gym id.
 * - [fetchSelectedGymInfo] — single-shot read for the current gym id.
 */
class GetSelectedGymInfo(
    private val getSelectedGymId: GetSelectedGymId,
    private val getGymInfo: GetGymInfo,
) : FlowUseCase<Unit, WapLocationInfoEntity?> {

    /**
     * Reads the id once, so a later change of selection does not affect this result.
     */
    suspend fun fetchSelectedGymInfo(): WapLocationInfoEntity? =
        getGymInfo.fetchGymInfo(getSelectedGymId.currentGymId())

    /**
     * Passes the id flow itself rather than one id, so later selections are followed.
     */
    override fun invoke(param: Unit): Flow<WapLocationInfoEntity?> =
        getGymInfo.invoke(getSelectedGymId())
}
