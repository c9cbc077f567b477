package com.weldaza.fma.core.domain

/** The client a booking is made for, by name. */
data class ClientProfile(val name: String)
