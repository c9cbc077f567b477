package com.weldaza.fma.util

import java.time.LocalDate

/** The first day of the month this date falls in, where the milestone ranges start. */
fun LocalDate.startOfRange(): LocalDate = withDayOfMonth(1)
