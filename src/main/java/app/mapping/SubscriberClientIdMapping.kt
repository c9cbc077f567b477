/*
 * Turns a subscriber client id into the string id that PickASpotIds produces.
 */
package app.mapping

import com.weldaza.fma.core.domain.SubscriberClientId

internal fun SubscriberClientId.toPickAspectId(): String {
    return com.mindbodyonline.pickaspot.domain.PickASpotIds.fromClientId(this.value)
}
