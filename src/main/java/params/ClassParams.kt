package params

/** A link to shorten. */
data class ClassUrlRequest(val url: String)

/** One visit whose cancellation state is asked for. */
data class VisitCancellationParams(val visitId: Long)
