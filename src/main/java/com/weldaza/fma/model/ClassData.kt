package com.weldaza.fma.model

import java.io.Serializable
import java.time.ZonedDateTime

/** One class of a multi-class booking, as the success sheet lists it. */
data class ClassData(val id: Long, val name: String, val startDateTime: ZonedDateTime) : Serializable
