/*
 * A zero-argument callback with an empty body; invoking it does nothing.
 */
package com.weldaza.fma.feature.book.classes.presentation

internal object ClassBookingOptionsBottomSheet1 : Function0<Unit> { override fun invoke() {} }
