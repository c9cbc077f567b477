/*
 * Pairs a staff id with a site id, compared by value as a data class.
 */
package app.staff

data class GetStaffParam(
    val staffId: Long,
    val siteId: String
)
