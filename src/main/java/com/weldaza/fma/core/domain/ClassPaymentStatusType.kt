package com.weldaza.fma.core.domain

/** Whether booking a class needs a payment from the client, and the pass that covers it if any. */
data class ClassPaymentStatusType(val paymentRequired: Boolean, val passName: String?)
