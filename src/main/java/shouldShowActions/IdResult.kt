package shouldShowActions

/** A request carrying only an id. */
data class IdResult(val id: String)
