/*
 * Three use-case shapes, flow, immediate and suspending, each called like a function through
 * operator invoke. The Unit-parameter versions also get extensions that take no argument.
 */
package com.weldaza.fma.core.domain

import kotlinx.coroutines.flow.Flow

/** A use case that answers with a flow. */
interface FlowUseCase<P, R> {
    operator fun invoke(param: P): Flow<R>
}

/** Lets a parameterless flow use case be called as `useCase()`. */
operator fun <R> FlowUseCase<Unit, R>.invoke(): Flow<R> = invoke(Unit)

/** A use case that answers at once. */
interface FeatureFlags<P, R> {
    operator fun invoke(param: P): R
}

/** A use case that suspends for its answer. */
interface SuspendUseCase<P, R> {
    /**
     * Must be called from a coroutine; the result comes back when the work ends.
     */
    suspend operator fun invoke(param: P): R
}

/** Lets a parameterless suspending use case be called as `useCase()`. */
suspend operator fun <R> SuspendUseCase<Unit, R>.invoke(): R = invoke(Unit)
