package app.params

/** An owner's locations, at most [limit] of them. */
data class GymQuery(val ownerId: Int, val limit: Int = Int.MAX_VALUE)
