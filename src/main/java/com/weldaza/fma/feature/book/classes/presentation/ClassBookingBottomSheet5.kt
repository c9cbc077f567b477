/*
 * Accepts a ClassBookingSheetEvent and discards it, so every event passed here is dropped.
 */
package com.weldaza.fma.feature.book.classes.presentation

import booking.ClassBookingSheetEvent

internal object ClassBookingBottomSheet5 : Function1<ClassBookingSheetEvent, Unit> { override fun invoke(it: ClassBookingSheetEvent) {} }
