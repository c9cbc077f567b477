// Stand-in for an outside library not served here: one session of an enrollment (a class schedule).
package com.mindbodyonline.domain

import kotlinx.serialization.Serializable

@Serializable
data class EnrollmentSchedule(val classInstanceId: Long, val startDateTime: String, val endDateTime: String)
