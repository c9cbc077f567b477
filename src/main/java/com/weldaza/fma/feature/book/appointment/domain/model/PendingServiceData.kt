package com.weldaza.fma.feature.book.appointment.domain.model

import java.io.Serializable

/** The appointment service picked on the Book tab, handed to the appointment screen. */
data class PendingServiceData(val sessionTypeId: Long, val name: String) : Serializable
