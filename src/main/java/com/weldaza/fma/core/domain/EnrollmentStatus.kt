package com.weldaza.fma.core.domain

import kotlinx.serialization.Serializable

/** Whether the user is enrolled in a class schedule (a workshop), and its open spots of [capacity]. */
@Serializable
data class EnrollmentStatus(val isEnrolled: Boolean, val spotsLeft: Int, val capacity: Int)
