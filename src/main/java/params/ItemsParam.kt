package params

/** Which site's schedule tabs to load, and whether inactive tabs are included. */
data class ItemsParam(
    val siteId: Long,
    val includeInactive: Boolean = false,
)
