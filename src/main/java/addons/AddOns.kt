/*
 * Turns booking add-on services into AddOn rows.
 */
package addons

import booking.AddOnService

/** An add-on the client may take with an appointment. */
data class AddOn(val id: String, val name: String, val price: Double?)

object AddOnMapper {
    /**
     * Unavailable services are dropped, and the rest keep their order.
     */
    fun toAddOns(services: List<AddOnService>): List<AddOn> = services.filter { it.isAvailable }.map { AddOn(it.id, it.name, it.price) }
}
