package bookingrequests

import java.util.Date

/** Books [sessionTypeId] with [staffId] at [locationId] from [startDateTime] to [endDateTime]. */
data class BookingRequest(
    val sessionTypeId: String,
    val staffId: String,
    val locationId: String,
    val startDateTime: Date,
    val endDateTime: Date,
    val notes: String,
)
