/*
 * Names the two kinds of pricing option with their string forms.
 */
package com.lorrenor.consplat.data.enums

enum class PricingOptionType(val value: String) {
    PRICING_OPTION(value = "PricingOption"),
    CONTRACT(value = "Contract")
}
