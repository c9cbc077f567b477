/*
 * Serializable record linking a service and cart item to a list of pricing option strings, with
 * every field defaulted.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

@Serializable
data class ServicePricingOptions(
    var serviceId: String? = null,
    var cartItemId: String? = null,
    var pricingOptions: ArrayList<String> = arrayListOf()
)
