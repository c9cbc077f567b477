package com.weldaza.fma.model

import java.io.Serializable

/** An enrollment's schedule, handed to the enrollment detail screen. */
data class ClassSchedule(val id: Long, val name: String) : Serializable
