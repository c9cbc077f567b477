/*
 * Reads a checkout cart and its passes for display. One helper picks the pass with the earliest
 * ISO date-time that parses. The other turns the cart's first appointment-service item into an
 * Appointment, taking location, service name, duration, staff and a start time converted to the
 * shop's zone from the cart's reference details. Both are extension functions, and CartPassUtils
 * only forwards to them.
 */
package com.weldaza.fma.feature.buy

import app.time.convertUtcToZone
import cart.findServiceReferenceById
import cart.getBusinessLocationAddress
import cart.getBusinessLocationName
import cart.getItemsByType
import com.weldaza.fma.feature.common.text.StringUtils
import com.weldaza.fma.model.Appointment
import com.weldaza.fma.model.Location
import com.weldaza.fma.model.SessionType
import com.weldaza.fma.model.Staff
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.PassDetails
import com.lorrenor.consplat.data.enums.CartItem
import formats.DateFormats

/**
 * Passes whose dateTime is null or fails to parse are dropped first, so the result is null for an
 * empty list or when no date parses; the comparator then parses each date again.
 */
fun List<PassDetails>.findEarliestPass(): PassDetails? {
    // keep only passes whose date string parses
    return filter {
        it.dateTime?.let { date ->
            StringUtils.parseDate(
                date,
                DateFormats.ISO_DATETIME_FORMAT
            )
        } != null
    }
        .minWithOrNull { o1, o2 ->
        val first =
            o1.dateTime?.let { date ->
                StringUtils.parseDate(
                    date,
                    DateFormats.ISO_DATETIME_FORMAT
                )
            }
        val second =
            o2.dateTime?.let { date ->
                StringUtils.parseDate(
                    date,
                    DateFormats.ISO_DATETIME_FORMAT
                )
            }
        // On equal dates the pass earlier in the list wins, because minWithOrNull keeps the first
        // minimum it meets.
        compareValues(first, second)
    }
}

fun CartV2.buildAppointment(
    showDuration: Boolean,
    showStaff: Boolean,
    duration: Int? = null
): Appointment? {
    // Only the first APPOINTMENT_SERVICE item is used; if the cart has none, the whole result is
    // null.
    return getItemsByType(CartItem.APPOINTMENT_SERVICE.value).firstOrNull()
        ?.let { cartAppt ->
            Appointment(
                location = Location(
                    name = getBusinessLocationName(),
                    address = getBusinessLocationAddress()
                ),
                sessionType = SessionType().apply {
                    name = findServiceReferenceById(cartAppt.referenceId ?: "")?.name
                    defaultTimeLength =
                        if (showDuration) {
                            // A duration passed in overrides the matching service reference's
                            // defaultDuration; with showDuration false, defaultTimeLength stays
                            // null even when a duration is given.
                            duration ?: referenceDetails?.serviceReferences
                                ?.firstOrNull { reference -> reference.id == cartAppt.referenceId }?.defaultDuration
                        } else null
                },
                staff = if (showStaff) Staff(0, referenceDetails?.staff?.firstOrNull()?.name.orEmpty()) else null,
                startDateTimeString = cartAppt.startDateTime
                    ?.let { startDateTimeUtc ->
                        referenceDetails?.businessLocation?.localeDetails?.timeZoneId?.let { shopZoneId ->
                            convertUtcToZone(startDateTimeUtc, shopZoneId)
                        }
                    }, numAddOns = getItemsByType(CartItem.APPOINTMENT_ADDON.value).size,
                notes = cartAppt.notes
            )
        }
}

/** The same helpers as calls on one object, the form the appointment summary uses. */
object CartPassUtils {
    fun findEarliestPass(passes: List<PassDetails>): PassDetails? = passes.findEarliestPass()

    /**
     * Callers that pass no duration get null, so the reference's default duration is used when
     * showDuration is true.
     */
    fun buildAppointment(cart: CartV2, showDuration: Boolean, showStaff: Boolean, duration: Int? = null): Appointment? =
        cart.buildAppointment(showDuration, showStaff, duration)
}
