package classdetails

/** One class by id, at a location. */
data class ClassDetailRequest(val classId: Long, val locationId: Long)
