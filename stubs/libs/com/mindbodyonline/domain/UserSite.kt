// Stand-in for an outside library not served here: the account API's site of a user.
package com.mindbodyonline.domain

data class UserSite(val id: Long, val userId: String, val siteId: String, val siteName: String?, val siteClientId: String)
