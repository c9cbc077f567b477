/*
 * A location page request whose limit defaults to 50 when none is given.
 */
package request

/** The first [limit] of the owner's locations. */
data class LocationsRequest(val limit: Int = DEFAULT_PAGE_SIZE) {
    companion object {
        const val DEFAULT_PAGE_SIZE = 50
    }
}
