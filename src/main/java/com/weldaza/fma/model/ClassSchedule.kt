package com.weldaza.fma.model

import java.io.Serializable

/** An enrollment's schedule (a workshop), handed to the enrollment detail screen; its dates are ISO days. */
@kotlinx.serialization.Serializable
data class ClassSchedule(val id: Long, val name: String, val siteId: Long, val startDate: String, val endDate: String) : Serializable
