package com.weldaza.fma.feature.book.domain.interactor

import androidx.compose.runtime.internal.StabilityInferred
import classdetail.ClassDetailRequest
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.feature.book.presentation.ClassDetailsState
import com.weldaza.fma.feature.navigation.domain.interactor.SelectClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import legacy.ClassRepositoryLegacy
import mapping.toDetails

@StabilityInferred(parameters = 0)
internal class GetClassDetailsState2(
    private val classRepositoryLegacy: ClassRepositoryLegacy,
    private val selectClass: SelectClass
) : FlowUseCase<ClassDetailRequest, ClassDetailsState> {

    /**
     * Same combination of class details and payment status as GetClassDetailsState, but each
     * combined state is also handed to selectClass.
     */
    override fun invoke(param: ClassDetailRequest?): Flow<ClassDetailsState> {
        // A null request throws IllegalArgumentException when invoke is called, not when the flow
        // is collected.
        return param?.let { request ->
            combine(
                classRepositoryLegacy.fetchClassDetails(
                    classId = request.classId,
                    locationId = request.locationId
                ),
                classRepositoryLegacy.fetchClassPaymentStatus(
                    classId = request.classId,
                    locationId = request.locationId
                ).catch { }
            ) { classDetails, paymentInfo ->
                ClassDetailsState(
                    classDetails = classDetails.toDetails(paymentInfo),
                    paymentInfo = paymentInfo
                )
                    .also {
                        // Runs inside the combine transform, so selectClass is called again with
                        // every new state the flow produces, not only the first one.
                        selectClass(it)
                    }
            }
        } ?: throw IllegalArgumentException()
    }

}
