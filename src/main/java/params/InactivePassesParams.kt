package params

/** Whether the inactive passes are read from the cache only. */
data class InactivePassesParams(val useCache: Boolean)
