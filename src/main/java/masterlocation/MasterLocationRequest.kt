package masterlocation

/** Asks for the master location of a site's location. */
data class MasterLocationRequest(val siteId: Int, val locationId: Int)
