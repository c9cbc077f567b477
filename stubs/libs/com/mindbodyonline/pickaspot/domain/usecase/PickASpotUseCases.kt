// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.pickaspot.domain.usecase

import com.mindbodyonline.pickaspot.data.PickASpotService
import com.mindbodyonline.pickaspot.data.PickASpotService.toReservation
import com.mindbodyonline.pickaspot.domain.ReservationState
import com.mindbodyonline.pickaspot.domain.SpotReservation
import com.mindbodyonline.pickaspot.domain.VisitId
import com.mindbodyonline.pickaspot.ui.param.ClassConfiguration

/** Whether a class has a spot layout. */
class IsPickASpotClass {
    suspend operator fun invoke(configuration: ClassConfiguration): Boolean =
        PickASpotService.io { layout(configuration.classInstanceId) } != null
}

/** The reservation state of a class: its free spots, or unknown without a layout or with none free. */
suspend operator fun GetReservation.invoke(configuration: ClassConfiguration, classData: Any?): ReservationState {
    val layout = PickASpotService.io { layout(configuration.classInstanceId) } ?: return ReservationState.Unknown
    return if (layout.freeSpots.isNotEmpty()) ReservationState.Enabled(layout.freeSpots.size) else ReservationState.Unknown
}

/** Asks whether a class takes spot reservations. */
class ReserveSpotInteractor {
    suspend fun reserve(classInstanceId: String, classLocation: String): ReservationState =
        if (PickASpotService.io { layout(classInstanceId) } != null) ReservationState.Available else ReservationState.Unknown
}

/** Confirms a held reservation against the booked visit; fails when the visit holds no such spot. */
class ConfirmReservation {
    suspend fun confirm(reservationId: String, classLocation: String, visitId: VisitId): SpotReservation =
        held(visitId) { it.getString("reservationId") == reservationId }

    suspend fun confirmWithSpot(
        reservationId: String,
        spotId: String,
        classInstanceId: String,
        classLocation: String,
        clientId: Any,
        visitId: VisitId,
    ): SpotReservation = held(visitId) { it.getString("spotId") == spotId && it.getString("classInstanceId") == classInstanceId }

    private suspend fun held(visitId: VisitId, matches: (org.json.JSONObject) -> Boolean): SpotReservation {
        val row = PickASpotService.io { reservationOfVisit(visitId.value) }?.takeIf(matches)
            ?: throw IllegalStateException("No reservation held for visit ${visitId.value}")
        return row.toReservation()
    }
}

/** The reservation held for a visit, if any. */
class SpotReservationUseCase {
    suspend fun getSpotReservation(visitId: String, classLocation: String): SpotReservation? =
        PickASpotService.io { reservationOfVisit(visitId) }?.toReservation()
}
