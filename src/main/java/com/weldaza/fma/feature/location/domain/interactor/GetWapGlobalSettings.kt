/*
 * Loads global settings for the current owner from the location repository, either once as a
 * suspend call or as a flow, converting the owner id to an Int in both paths.
 */
package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.core.domain.FeatureFlags
import com.weldaza.fma.core.domain.WapGlobalSettingsEntity
import app.data.LocationRepository2
import ownerid.GetOwnerId
import kotlinx.coroutines.flow.Flow

class GetWapGlobalSettings(
    private val locationRepository: LocationRepository2,
    private val getOwnerId: GetOwnerId
) : FeatureFlags<Unit, Flow<WapGlobalSettingsEntity>>

{
    suspend fun fetchWapLocation(): WapGlobalSettingsEntity {
        return locationRepository.getGlobalSettingsSuspend(getOwnerId().toInt())
    }

    /**
     * The owner id is read once when invoke runs, so the returned flow stays keyed to that owner.
     */
    override fun invoke(param: Unit): Flow<WapGlobalSettingsEntity> {
        return locationRepository.getGlobalSettings(getOwnerId().toInt())
    }
}
