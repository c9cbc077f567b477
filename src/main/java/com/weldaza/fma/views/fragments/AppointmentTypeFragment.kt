package com.weldaza.fma.views.fragments

import com.weldaza.fma.feature.book.appointment.presentation.BookAppointmentFragment

/** The appointments page by the name the schedule tabs give it when APPOINTMENT_TYPES_CONNECT_V4 is off: the services page. */
typealias AppointmentTypeFragment = BookAppointmentFragment
