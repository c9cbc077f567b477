package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.core.domain.FeatureFlags
import gymstorage.GymIdStorage

/**
 * After a cleared selection, readers of the storage get -1 rather than null.
 */
class SetSelectedGymId(
    private val gymIdStorage: GymIdStorage
) : FeatureFlags<Long?, Unit> {

    /**
     * Stores the selected gym id; a null id is stored as -1.
     */
    override operator fun invoke(param: Long?): Unit = gymIdStorage.saveGymId(param ?: -1L)
}
