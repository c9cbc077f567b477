package request

/** Marks the location [recordId] as a favourite or not. */
data class FavoriteStatusRequest(val recordId: Long, val isFavorite: Boolean)
