package app.model

import kotlinx.serialization.Serializable

/** A gender option as the site's option service sends it. */
@Serializable
data class LocationRecord(val id: Int, val name: String, val code: String, val description: String = "")
