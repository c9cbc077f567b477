/*
 * Streams the selected identity user's passes across their site ids as list items. It resolves the
 * user and sites, builds one query sorted by payment date, then forwards every repository emission
 * wrapped in PassListItem.Item.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.PassesSortOrderEntity
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.profile.presentation.PassListItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import params.InactivePassesParams
import com.weldaza.fma.feature.profile.domain.interactor.GetUniqueAppSiteIds as GetUserSiteIds
import params.FindPassesParam
import app.data.DataSource
import app.data.PassRepository

class GetInactivePasses(
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val userPassesRepository: PassRepository,
    private val getUserSiteIds: GetUserSiteIds,
) : FlowUseCase<InactivePassesParams?, List<PassListItem>> {

    override operator fun invoke(param: InactivePassesParams?): Flow<List<PassListItem.Item>> = flow {
        val identityUserId = getSelectedIdentityUserId()
        val siteIds = getUserSiteIds()
        // Both the user id and the site ids are fetched first. If either is missing, the flow
        // emits one empty list and ends, so collectors still get a value and the repository is
        // never queried.
        if (siteIds.isEmpty()) {
            emit(listOf())
            return@flow
        }
        if (identityUserId == null) {
            emit(listOf())
            return@flow
        }
        val sortOrder = listOf(
            Pair(
                PassesSortOrderEntity.PAYMENT_DATE,
                false
            )
        )
        // The query looks back 90 days, caps results at Int.MAX_VALUE passes, and passes a limit
        // of 0.
        val request = FindPassesParam(
            identityUserId = identityUserId,
            siteIds = siteIds,
            limit = 0,
            requireConsecutiveSuccessfulBookings = false,
            maxPasses = Int.MAX_VALUE,
            sortOrder = sortOrder,
            daysBackward = 90
        )
        // CacheSource is passed only when useCache is true. A null param or a null or false
        // useCache passes null.
        val source = if (param?.useCache == true) DataSource.CacheSource else null
        // emitAll keeps collecting the repository flow, so each new pass list is mapped and
        // emitted.
        emitAll(
            userPassesRepository.observePasses(request, source)
                .map { passes ->
                    passes.map { PassListItem.Item(false, it) }
                },
        )
    }

    companion object
}
