package app.params

/** The services (accounts) of one site. */
data class ServiceListParams(val siteId: Long)
