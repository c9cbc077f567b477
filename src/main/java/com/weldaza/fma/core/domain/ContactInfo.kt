package com.weldaza.fma.core.domain

/**
 * A location's contact block: address, phone, opening hours per weekday and extra links.
 */
data class ContactInfo(
    val title: String,
    val address: String,
    val address2: String,
    val comments: String,
    val phone: String,
    val email: String,
    val website: String,
    val monday: String,
    val tuesday: String,
    val wednesday: String,
    val thursday: String,
    val friday: String,
    val saturday: String,
    val sunday: String,
    val extraLinks: List<WapSocialLinkEntity>,
    val latitude: Double,
    val longitude: Double,
)
