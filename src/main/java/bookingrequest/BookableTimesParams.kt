package bookingrequest

import com.weldaza.fma.model.SessionType

/** Bookable times of [sessionType] between two location-local ISO date-times. */
data class BookableTimesParams(val sessionType: SessionType, val startDateTime: String, val endDateTime: String)
