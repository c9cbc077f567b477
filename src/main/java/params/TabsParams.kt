package params

/** Which schedule tabs to load: from the cache or the network, and whether closed sites' tabs are kept. */
data class TabsParams(val useCache: Boolean = false, val includeClosedSites: Boolean = false)
