package com.weldaza.fma.feature.book.appointment.presentation.viewmodel

import booking.PricingData

/** The price a service is shown at: its lowest-priced option ("from"). */
data class ServicePricing(val total: Double?)

/** Null when the service has no priced option. */
fun calculatePricing(items: List<PricingData>): ServicePricing? =
    items.mapNotNull { it.price }.minOrNull()?.let { ServicePricing(it) }
