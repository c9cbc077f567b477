package com.weldaza.fma.feature.book.domain.interactor

import androidx.compose.runtime.internal.StabilityInferred
import classdetails.ClassDetailRequest
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.feature.book.presentation.ClassDetailsState
import com.weldaza.fma.feature.navigation.domain.interactor.SelectClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import legacy.ClassRepositoryLegacy

@StabilityInferred(parameters = 0)
internal class GetClassDetailsState2(
    private val classRepositoryLegacy: ClassRepositoryLegacy,
    private val selectClass: SelectClass
) : FlowUseCase<ClassDetailRequest, ClassDetailsState> {

    /**
     * Same combination of class details and payment status as GetClassDetailsState, but each
     * combined state is also handed to selectClass.
     */
    override fun invoke(param: ClassDetailRequest): Flow<ClassDetailsState> {
        // The combine itself is GetClassDetailsState's; a null request throws there.
        return GetClassDetailsState(classRepositoryLegacy)(param)
            .onEach {
                // Runs for every state the flow produces, so selectClass is called again with
                // each new state, not only the first one.
                selectClass(it)
            }
    }

}
