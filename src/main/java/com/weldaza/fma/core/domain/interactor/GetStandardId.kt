/*
 * Resolves a standard ID for a source ID and key at the selected location's site; invoke simply
 * delegates to fetchStandardId.
 */
package com.weldaza.fma.core.domain.interactor

import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.core.domain.common.StandardIdDataModel
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.lorrenor.consplat.data.StandardIdSourceKeys
import app.data.StandardIdRepository

class GetStandardId(
    private val consPlatRepository: StandardIdRepository,
    private val getSelectedLocation: GetSelectedLocation,
) : SuspendUseCase<Pair<String, StandardIdSourceKeys>?, StandardIdDataModel?> {

    override suspend fun invoke(param: Pair<String, StandardIdSourceKeys>?): StandardIdDataModel? =
        fetchStandardId(param)

    suspend fun fetchStandardId(param: Pair<String, StandardIdSourceKeys>?): StandardIdDataModel? {
        // A null pair is rejected with IllegalArgumentException rather than mapped to a null
        // result.
        if (param == null) throw IllegalArgumentException()
        val selectedLocation = getSelectedLocation.getSelectedLocation()
        val siteId = selectedLocation.siteId
        val (sourceId, sourceKey) = param
        // A site ID of 0, an empty source ID or an UNKNOWN key each skip the repository and give
        // null; site 0 with source ID "42" still returns null.
        return if (siteId != 0L && sourceId.isNotEmpty() && sourceKey != StandardIdSourceKeys.UNKNOWN) {
            consPlatRepository.getStandardId(
                StandardIdRequest(
                    siteId = siteId.toString(),
                    sourceId = sourceId,
                    sourceKey = sourceKey,
                ),
            )
        } else null
    }
}
