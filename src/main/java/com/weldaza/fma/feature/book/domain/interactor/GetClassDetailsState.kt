/*
 * Builds a flow of class detail states by joining the class's details with its payment status,
 * both from the legacy class repository. combine emits only once both sources have emitted, and
 * then again whenever either changes, using the latest value of each. The payment info is passed
 * into toDetails and is also kept in the state.
 */
package com.weldaza.fma.feature.book.domain.interactor

import androidx.compose.runtime.internal.StabilityInferred
import classdetails.ClassDetailRequest
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.feature.book.presentation.ClassDetailsState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import legacy.ClassRepositoryLegacy
import mapping.toDetails

@StabilityInferred(parameters = 0)
internal class GetClassDetailsState(
    private val classRepositoryLegacy: ClassRepositoryLegacy
) : FlowUseCase<ClassDetailRequest, ClassDetailsState> {

    /**
     * Both repository calls get the same classId and locationId, so the two sources describe one
     * class.
     */
    override fun invoke(param: ClassDetailRequest): Flow<ClassDetailsState> {
        return param?.let { request ->
            combine(
                classRepositoryLegacy.fetchClassDetails(
                    classId = request.classId,
                    locationId = request.locationId
                ),
                classRepositoryLegacy.fetchClassPaymentStatus(
                    classId = request.classId,
                    locationId = request.locationId
                )
            ) { classDetails, paymentInfo ->
                ClassDetailsState(
                    classDetails = classDetails.toDetails(paymentInfo),
                    paymentInfo = paymentInfo
                )
            }
        } ?: throw IllegalArgumentException()
    }


}
