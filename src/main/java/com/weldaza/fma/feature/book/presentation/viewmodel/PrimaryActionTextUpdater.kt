/*
 * Stores each new class entity in the shared holder, then passes the holder and the pick-a-spot,
 * check-in and Fitmetrix flags to observeBookingState, which fills the shared result LiveData.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.weldaza.fma.core.domain.ClassEntity
import kotlin.jvm.internal.Ref

internal class PrimaryActionTextUpdater(
    private val data: Ref.ObjectRef<ClassEntity?>,
    private val resultLiveData: MediatorLiveData<Int?>,
    private val model: ClassDetailViewModel,
    private val pickASpot: Ref.BooleanRef,
    private val allowedToCheckIn: Ref.BooleanRef,
    private val isFitmetrix: Ref.BooleanRef,
) : (ClassEntity?) -> Unit {
    override fun invoke(t: ClassEntity?) {
        // Set first so that observeBookingState reads the new entity through the holder.
        data.element = t
        ClassDetailViewModel.observeBookingState(
            resultLiveData,
            data,
            model,
            pickASpot,
            allowedToCheckIn,
            isFitmetrix
        )
    }
}
