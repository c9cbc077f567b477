/*
 * A zero-argument action whose body is empty, so invoking it does nothing.
 */
package com.weldaza.fma.feature.book.classes.presentation

internal object ClassBookingOptionsBottomSheet4Action : Function0<Unit> { override fun invoke() {} }
