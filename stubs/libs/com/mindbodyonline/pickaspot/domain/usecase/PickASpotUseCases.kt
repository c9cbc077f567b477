// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.pickaspot.domain.usecase

import com.mindbodyonline.pickaspot.domain.PickASpotSession
import com.mindbodyonline.pickaspot.domain.ReservationState
import com.mindbodyonline.pickaspot.domain.SpotReservation
import com.mindbodyonline.pickaspot.domain.VisitId
import com.mindbodyonline.pickaspot.ui.param.ClassConfiguration

/** Whether a class has a spot layout. */
class IsPickASpotClass {
    suspend operator fun invoke(configuration: ClassConfiguration): Boolean =
        PickASpotSession.layouts.containsKey(configuration.classInstanceId)
}

/** The reservation state of a class: the client's hold, or the free spots of its layout. */
suspend operator fun GetReservation.invoke(configuration: ClassConfiguration, classData: Any?): ReservationState {
    val spots = PickASpotSession.layouts[configuration.classInstanceId] ?: return ReservationState.Unknown
    return when {
        PickASpotSession.reservations.containsKey(configuration.classInstanceId) -> ReservationState.Reserved
        spots > 0 -> ReservationState.Enabled(spots)
        else -> ReservationState.Unknown
    }
}

/** Asks whether a spot can still be reserved for a class. */
class ReserveSpotInteractor {
    suspend fun reserve(classInstanceId: String, classLocation: String): ReservationState =
        if ((PickASpotSession.layouts[classInstanceId] ?: 0) > 0) ReservationState.Available else ReservationState.Unknown
}

/** Turns a hold into a reservation for the booked visit. */
class ConfirmReservation {
    suspend fun confirm(reservationId: String, classLocation: String, visitId: VisitId): SpotReservation =
        hold(reservationId, reservationId, visitId)

    suspend fun confirmWithSpot(
        reservationId: String,
        spotId: String,
        classInstanceId: String,
        classLocation: String,
        clientId: Any,
        visitId: VisitId,
    ): SpotReservation = hold(classInstanceId, spotId, visitId)

    private fun hold(key: String, spotId: String, visitId: VisitId): SpotReservation {
        val reservation = SpotReservation(spotId, SpotReservation.Status.CONFIRMED)
        PickASpotSession.reservations[key] = reservation
        PickASpotSession.reservations[visitId.value] = reservation
        return reservation
    }
}

/** The reservation held for a visit, if any. */
class SpotReservationUseCase {
    suspend fun getSpotReservation(visitId: String, classLocation: String): SpotReservation? =
        PickASpotSession.reservations[visitId]
}
