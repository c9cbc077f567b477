package com.weldaza.fma.feature.book.appointment.presentation.model

/** The unit a pricing option's validity is counted in. */
enum class PricingOptionDurationType { UNKNOWN, DAYS, WEEKS, MONTHS }
