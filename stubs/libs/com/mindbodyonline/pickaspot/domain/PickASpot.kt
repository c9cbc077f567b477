// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.pickaspot.domain

@JvmInline value class ClassInstanceId(val value: String)
@JvmInline value class LocationName(val value: String)
@JvmInline value class LocationId(val value: String)

/** Where a class instance is held. */
data class ClassLocation(val name: LocationName, val id: LocationId)

object PickASpotIds {
    /** The spot service's id of a client. */
    fun fromClientId(clientId: String): String = "client-$clientId"
}
