/*
 * Streams the user's upcoming visits as one list per page from the visit repository, with class
 * bookings checked against their gym's settings. The request comes from the builder applied to the
 * optional query. If the builder returns null, the flow emits one empty list and ends without
 * calling the repository. Otherwise each page's items are mapped one by one, and only class visits
 * are ever rewritten, as copies.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.BookingItem
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.feature.location.domain.interactor.GetGymInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import app.data.VisitRepository
import com.weldaza.fma.core.domain.WaitlistState
import query.VisitQuery
import requests.UserVisitsRequest

class GetUpcomingVisits(
    private val getUpcomingVisitsRequestBuilder: GetVisitsRequestBuilder,
    private val userVisitsRepository: VisitRepository,
    private val getGymInfo: GetGymInfo
) : FlowUseCase<VisitQuery?, List<VisitEntity>> {

    override operator fun invoke(param: VisitQuery?): Flow<List<VisitEntity>> {
        return flow<List<VisitEntity>> {
            val request = getUpcomingVisitsRequestBuilder(param)
            if (request == null) {
                emit(emptyList())
            } else {
                emitAll(getVisits(request))
            }
        }
    }

    private suspend fun getVisits(request: UserVisitsRequest): Flow<List<VisitEntity>> {
        return userVisitsRepository.getUserVisits(request).map { page ->
            page.items.map {
                var visit = it
                // There is one gym lookup per item, so a page of 10 visits makes 10 calls; a null
                // gym info or null settings fails the != true check and clears waitlisting.
                val gymSettings = getGymInfo.fetchGymInfo(it.location.id)?.settings
                // Class visits lose waitlisting when the gym's waitlist setting is off
                if (it.details is BookingItem.ClassItem && gymSettings?.isWaitlistSettingEnabled != true) {
                    val updated =
                        it.details.classDetails.copy(waitlisting = WaitlistState.NotWaitlisted)
                    visit = it.copy(details = BookingItem.ClassItem(updated))
                }
                visit
            }
        }
    }
}
