/*
 * Pairs a class with its nullable payment status. classEntity is a second name that returns the
 * same classDetails value.
 */
package com.weldaza.fma.feature.book.presentation

import com.weldaza.fma.core.domain.ClassEntity

/** A class with its payment status for the signed-in client. */
data class ClassDetailsState(val classDetails: ClassEntity, val paymentInfo: com.weldaza.fma.core.domain.ClassPaymentStatusType?) {
    val classEntity: ClassEntity get() = classDetails
}
