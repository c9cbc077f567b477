/*
 * Looks up the pick-a-spot reservation state for one class, publishes it to the given LiveData,
 * then records a screen view. When spots are available and the class is already booked, it first
 * passes the booked visit to the view model as a promo result.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.core.domain.ClassEntity
import com.mindbodyonline.pickaspot.domain.PromoResult
import com.mindbodyonline.pickaspot.domain.ReservationState
import com.mindbodyonline.pickaspot.ui.param.ClassConfiguration

internal class PickASpotStateLoader(
    private val data: MediatorLiveData<ReservationState>,
    private val model: ClassDetailViewModel,
    private val configuration: ClassConfiguration,
    private val classEntity: ClassEntity,
) {
    suspend fun load() {
        // A failed lookup falls back to the unknown state
        val state = try {
            ClassDetailViewModel.reserveSpotInteractor(model).reserve(
                configuration.classInstanceId,
                configuration.classLocation
            )
        } catch (e: Exception) {
            ReservationState.Unknown
        }
        // Example: Available with a Booked status whose visitId is 42 passes
        // PromoResult.fromId("42"). Any other state or status skips this step.
        if (state is ReservationState.Available) {
            val bookabilityState = classEntity.bookabilityState
            if (bookabilityState is BookingStatus.Booked) {
                ClassDetailViewModel.handleVisitBooked(
                    model,
                    PromoResult.fromId(bookabilityState.visitId.toString()),
                    configuration
                )
            }
        }
        data.value = state
        model.trackScreenView()
    }
}
