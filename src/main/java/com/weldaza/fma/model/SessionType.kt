package com.weldaza.fma.model

import java.io.Serializable

/** An appointment type, handed to the bookable-times screen. */
data class SessionType(val id: Long, val name: String) : Serializable
