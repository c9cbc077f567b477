/*
 * Recomputes the class's spot state on each new VisitState and writes the result to a shared
 * MediatorLiveData. It shares its flag and entity holders with the sibling change handlers, so the
 * booking and Fitmetrix flags set here are read when those handlers recompute later.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.weldaza.fma.core.domain.ClassEntity
import kotlin.jvm.internal.Ref
import visit.VisitState
import visit.VisitStatus

internal class BookingStateChangeHandler(
    private val isMobileBookingEnabled: Ref.BooleanRef,
    private val isEnrollment: Ref.BooleanRef,
    private val isFitmetrix: Ref.BooleanRef,
    private val resultLiveData: MediatorLiveData<Int?>,
    private val classEntity: Ref.ObjectRef<ClassEntity?>,
    private val model: ClassDetailViewModel,
) : (VisitState) -> Unit {
    override fun invoke(bookingState: VisitState) {
        // Enrollment classes check isEnrollmentBookable and other classes check isBookable; for
        // example, an enrollment whose state is only isBookable gives false.
        isMobileBookingEnabled.element = (isEnrollment.element &&
            bookingState.isEnrollmentBookable()
            ) || (!isEnrollment.element && bookingState.isBookable())

        isFitmetrix.element = bookingState.status is VisitStatus.Fitmetrix
        resultLiveData.value = ClassDetailViewModel.resolveSpotState(
            isMobileBookingEnabled,
            classEntity,
            model,
            isFitmetrix
        )
    }
}
