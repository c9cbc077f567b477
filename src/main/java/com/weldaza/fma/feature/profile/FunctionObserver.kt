package com.weldaza.fma.feature.profile

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver<T>(
    private val function: (T) -> Unit,
) : Observer<T>,
    FunctionAdapter {
    override fun onChanged(t: T) = function(t)

    override val functionDelegate
        get() = function

    /**
     * Equality uses the wrapped function, so two observers made from the same lambda count as the
     * same observer.
     */
    override fun equals(other: Any?): Boolean = other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = function.hashCode()
}
