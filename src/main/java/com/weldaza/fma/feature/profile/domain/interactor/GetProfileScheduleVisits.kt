/*
 * Builds the profile schedule list from previous and upcoming visits, setting a rating state on
 * each previous visit and a spot reservation on class visits. The previous-visits flow is zipped
 * with the reviews flow, and that result is zipped with the upcoming-visits flow. Each emission
 * therefore pairs values in order, and output stops when any source completes. The visit objects
 * are mutated in place before being wrapped as schedule items, with upcoming visits listed before
 * previous ones.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.BookingItem
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.invoke
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.profile.domain.VisitEntityDirection
import com.weldaza.fma.feature.profile.presentation.LoadState
import com.weldaza.fma.feature.profile.presentation.ScheduleItem2
import com.mindbodyonline.domain.ProgramType
import com.mindbodyonline.pickaspot.domain.ClassInstanceId
import com.mindbodyonline.pickaspot.domain.ClassLocation
import com.mindbodyonline.pickaspot.domain.LocationId
import com.mindbodyonline.pickaspot.domain.LocationName
import com.mindbodyonline.pickaspot.domain.SpotReservation
import com.mindbodyonline.pickaspot.domain.usecase.GetReservation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.zip
import app.mapping.toPickAspectId
import query.VisitQuery

/**
 * Emits one combined schedule list per paired emission of the previous-visits, reviews and
 * upcoming-visits flows.
 */
class GetProfileScheduleVisits(
    private val getGymSettings: GetGymSettings,
    private val getUpcomingVisits: GetUpcomingVisits,
    private val getPreviousVisits: GetPreviousVisits,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val getReservation: GetReservation,
    private val getReviews: GetReviews,
) : FlowUseCase<Unit, List<ScheduleItem2>> {

    override fun invoke(param: Unit): Flow<List<ScheduleItem2>> {
        val previousVisitsFlow = getPreviousVisits(previousQuery)
            .zip(getReviews()) { previousVisitsResult, reviews ->
                val visits = previousVisitsResult.items
                // Appointments are matched to reviews by the visitDataId from their appointment
                // details, and all other bookings by siteVisitId.
                visits.forEach { visitEntity ->
                    val siteVisitId = when (val item = visitEntity.details) {
                        is BookingItem.AppointmentItem -> item.appointmentDetails.visitDataId
                        else -> visitEntity.siteVisitId
                    }
                    // Ratings are only looked up when the visit has a non-zero id; otherwise the
                    // state is NotLoaded rather than NotFound.
                    if (siteVisitId == 0L) {
                        visitEntity.ratingState = LoadState.NotLoaded
                    } else {
                        // The first review whose id equals the visit id wins. For example, a visit
                        // id of 42 yields Loaded with review 42, and no match yields NotFound.
                        val loadState = reviews
                            .find { review -> siteVisitId == review.id }
                            ?.let { reviewItem ->
                                LoadState.Loaded(reviewItem)
                            } ?: LoadState.NotFound
                        visitEntity.ratingState = loadState
                    }
                }
                // The same list is returned, now carrying the rating states set above.
                visits
            }

        return previousVisitsFlow.zip(getUpcomingVisits(upcomingQuery)) { previous, upcoming ->
            val subscriberId = getSelectedSubscriberClientId()
            if (subscriberId != null) {
                // Only CLASS visits whose details are a ClassItem qualify, each paired with its
                // location; upcoming visits come before previous ones.
                val pickASpotVisits =
                    (upcoming + previous).mapNotNull { data ->
                        if (data.programType == ProgramType.CLASS) {
                            (data.details as? BookingItem.ClassItem)?.classDetails?.let {
                                it to data.location
                            }
                        } else {
                            null
                        }
                    }
                // The map is keyed by the class instance id as a string. With duplicate ids, toMap
                // keeps the later pair, so a previous visit overrides an upcoming one for the same
                // instance.
                val classInstances = pickASpotVisits
                    .map { pair -> ClassInstanceId(pair.first.classInstanceId.toString()) to pair }
                    .toMap()

                if (classInstances.isNotEmpty()) {
                    // A failed lookup leaves the visits without spot reservations
                    val reservations = try {
                        // Location name and id are passed as strings, so a null value would become
                        // the text "null".
                        getReservation(subscriberId.toPickAspectId(),
                            classInstances.mapValues { classIdAndLocation ->
                                ClassLocation(
                                    LocationName(classIdAndLocation.value.second.name.toString()),
                                    LocationId(classIdAndLocation.value.second.locationId.toString())
                                )
                            }
                        )
                    } catch (e: Exception) {
                        emptyMap()
                    }

                    // Only confirmed reservations are attached to their class details
                    reservations.forEach {
                        if (it.value.status == SpotReservation.Status.CONFIRMED) {
                            // Keys with no matching class instance are ignored. A match sets the
                            // reservation on the class details paired with that visit.
                            classInstances[it.key]?.first?.spotReservation = it.value
                        }
                    }
                }
            }

            // Upcoming visits, or a single Empty placeholder when there are none, come first,
            // followed by previous visits, which never get a placeholder.
            mutableListOf<ScheduleItem2>().apply {
                if (upcoming.isEmpty()) {
                    add(ScheduleItem2.Empty(VisitEntityDirection.UPCOMING))
                } else {
                    addAll(upcoming.map { ScheduleItem2.Visit(it, direction = VisitEntityDirection.UPCOMING) })
                }
                // Previous visits are added even when the list is empty, so this section may
                // contribute nothing.
                addAll(previous.map { ScheduleItem2.Visit(it, direction = VisitEntityDirection.PREVIOUS) })
            }
        }
    }

    companion object {
        /**
         * Fetches seven unfinalized upcoming visits from page 1.
         */
        private val upcomingQuery = VisitQuery(
            maxVisible = 7,
            startingPage = 1,
            isUnfinalized = true,
            isUnfinalizedAppointment = true,
            isUnfinalizedVenueBasedIntroOrder = true,
            isUnfinalizedVenueBasedSingleClassOrder = true,
            direction = VisitEntityDirection.UPCOMING
        )
        /**
         * This query differs from the upcoming one only in isUnfinalized being false and in its
         * PREVIOUS direction.
         */
        private val previousQuery = VisitQuery(
            maxVisible = 7,
            startingPage = 1,
            isUnfinalized = false,
            isUnfinalizedAppointment = true,
            isUnfinalizedVenueBasedIntroOrder = true,
            isUnfinalizedVenueBasedSingleClassOrder = true,
            direction = VisitEntityDirection.PREVIOUS
        )
    }
}
