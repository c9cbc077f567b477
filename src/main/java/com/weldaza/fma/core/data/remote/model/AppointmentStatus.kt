package com.weldaza.fma.core.data.remote.model

/** States an appointment visit can be in. */
enum class AppointmentStatus { Booked, Confirmed, Arrived, Completed, Cancelled, NoShow }
