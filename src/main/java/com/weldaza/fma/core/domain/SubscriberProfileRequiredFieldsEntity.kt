/*
 * One Boolean per subscriber profile field, marking whether that field is required.
 */
package com.weldaza.fma.core.domain

/**
 * emergencyContact is one flag, while SubscriberClientProfile holds four emergency contact fields.
 */
data class SubscriberProfileRequiredFieldsEntity(
    val address: Boolean,
    val state: Boolean,
    val city: Boolean,
    val postalCode: Boolean,
    val homePhone: Boolean,
    val firstName: Boolean,
    val middleName: Boolean,
    val lastName: Boolean,
    val birthDate: Boolean,
    val mobilePhone: Boolean,
    val workPhone: Boolean,
    val emergencyContact: Boolean,
    val gender: Boolean,
    val referredBy: Boolean,
)
