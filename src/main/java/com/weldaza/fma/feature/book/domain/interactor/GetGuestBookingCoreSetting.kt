/*
 * Reports whether guest booking is enabled for the selected location's studio. It resolves the
 * site ID to a studio standard ID, then reads the class booking settings for that ID. A missing
 * value at any step yields false.
 */
package com.weldaza.fma.feature.book.domain.interactor

import androidx.compose.runtime.internal.StabilityInferred
import com.weldaza.fma.feature.book.domain.ClassRepository
import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.core.domain.interactor.GetStandardId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.lorrenor.consplat.data.StandardIdSourceKeys

@StabilityInferred(parameters = 0)
class GetGuestBookingCoreSetting(
    private val getSelectedLocation: GetSelectedLocation,
    private val getStandardId: GetStandardId,
    private val repository: ClassRepository
) : SuspendUseCase<Unit, Boolean> {

    override suspend fun invoke(param: Unit): Boolean {
        val siteId = getSelectedLocation.getSelectedLocation().siteId
        // A siteId of 0 returns false before any standard ID lookup is made.
        if (siteId == 0L) return false

        // The site ID is sent as a string, paired with the STUDIO source key. A null result at
        // either step returns false.
        val studioStandardId = getStandardId.fetchStandardId(
            Pair(siteId.toString(), StandardIdSourceKeys.STUDIO)
        )?.getStandardId() ?: return false

        return repository.fetchClassBookingSettings(studioStandardId).isGuestBookingEnabled
    }
}
