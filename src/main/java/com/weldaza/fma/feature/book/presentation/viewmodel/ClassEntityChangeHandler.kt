/*
 * Stores each new class entity in the shared holder, then recomputes the spot state from it and
 * the flags kept by the other handlers, and publishes the result to the shared LiveData.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.weldaza.fma.core.domain.ClassEntity
import kotlin.jvm.internal.Ref

internal class ClassEntityChangeHandler(
    private val classEntity: Ref.ObjectRef<ClassEntity?>,
    private val resultLiveData: MediatorLiveData<Int?>,
    private val isMobileBookingEnabled: Ref.BooleanRef,
    private val model: ClassDetailViewModel,
    private val isFitmetrix: Ref.BooleanRef,
) : (ClassEntity?) -> Unit {
    override fun invoke(value: ClassEntity?) {
        // This is stored first because resolveSpotState reads the holder, not this argument.
        classEntity.element = value
        resultLiveData.value = ClassDetailViewModel.resolveSpotState(
            isMobileBookingEnabled,
            classEntity,
            model,
            isFitmetrix
        )
    }
}
