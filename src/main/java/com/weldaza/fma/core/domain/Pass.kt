package com.weldaza.fma.core.domain

import com.mindbodyonline.domain.ProgramType
import java.util.Date

/** A client's pass (contract or series): its dates, visits and price. */
data class Pass(
    val id: Long,
    val clientId: String,
    val name: String,
    val active: Boolean,
    val expirationDate: Date,
    val activatedDate: Date,
    val paymentDate: Date,
    val autoPay: Boolean,
    val visitsUsed: Int,
    val visitsTotal: Int,
    val visitsRemaining: Int,
    val programType: ProgramType,
    val description: String,
    val price: Double,
    val amount: Double,
)
