/*
 * Turns passes and pricing options into PricingData and picks the price a service is shown from. A
 * pass becomes PricingData priced at zero and marked as a pass, while an option keeps its own
 * price. calculatePricing takes the lowest non-null price, so 25.0 and 40.0 give 25.0, and a pass
 * in the same list, at 0.0, would make the shown price 0.0.
 */
package com.weldaza.fma.feature.book.appointment.presentation.viewmodel

import booking.PricingData
import com.lorrenor.consplat.data.PassDetails
import com.lorrenor.consplat.data.PricingOption

/** The price a service is shown at: its lowest-priced option ("from"). */
data class ServicePricing(val total: Double?)

/** Null when the service has no priced option. */
fun calculatePricing(items: List<PricingData>): ServicePricing? =
    items.mapNotNull { it.price }.minOrNull()?.let { ServicePricing(it) }

/** A pass pays in full: nothing more to pay. */
fun fromPassDetails(pass: PassDetails): PricingData = PricingData(pass.id.orEmpty(), pass.name, 0.0, isPass = true)

/**
 * A missing id becomes an empty string, the same as for passes, and the price is passed on as it
 * stands.
 */
fun fromPricingOption(option: PricingOption): PricingData = PricingData(option.id.orEmpty(), option.name, option.price)
