/*
 * Records whether the user is enrolled and republishes the spot state. isEnrollment is not passed
 * to resolveSpotState; it takes effect through isMobileBookingEnabled, which
 * BookingStateChangeHandler recomputes on its next VisitState.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.weldaza.fma.core.domain.ClassEntity
import kotlin.jvm.internal.Ref

internal class EnrollmentChangeHandler(
    private val isEnrollment: Ref.BooleanRef,
    private val resultLiveData: MediatorLiveData<Int?>,
    private val isMobileBookingEnabled: Ref.BooleanRef,
    private val classEntity: Ref.ObjectRef<ClassEntity?>,
    private val model: ClassDetailViewModel,
    private val isFitmetrix: Ref.BooleanRef,
) : (Boolean) -> Unit {
    override fun invoke(isEnrolled: Boolean) {
        isEnrollment.element = isEnrolled
        resultLiveData.value = ClassDetailViewModel.resolveSpotState(
            isMobileBookingEnabled,
            classEntity,
            model,
            isFitmetrix
        )
    }
}
