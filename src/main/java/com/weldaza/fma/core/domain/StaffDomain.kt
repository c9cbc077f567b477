/*
 * A staff member of a site, with a display name built from the optional first and last names.
 */
package com.weldaza.fma.core.domain

/** A staff member of a site; [standardId] is the cart's id for them, when known. */
data class StaffDomain(
    val staffId: Long,
    val userId: String?,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val phone: String?,
    val photoUrl: String?,
    val bio: String?,
    val siteId: Int,
    val subscriberId: String?,
    val createdOn: String?,
    val isHidden: Boolean,
    val standardId: String? = null,
) {
    /**
     * Missing parts are dropped before joining: "Ann" with no last name gives "Ann", and neither
     * gives an empty string.
     */
    val name: String get() = listOfNotNull(firstName, lastName).joinToString(" ")
}
