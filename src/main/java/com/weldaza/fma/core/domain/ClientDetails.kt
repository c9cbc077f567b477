/*
 * A read-only view over a SubscriberClientProfile; each getter reads the profile afresh.
 */
package com.weldaza.fma.core.domain

import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** The contact details of a client record, as the member card shows them. */
class ClientDetails(private val info: SubscriberClientProfile) {
    val firstName get() = info.firstName
    val lastName get() = info.lastName
    val email get() = info.email
    val address get() = info.addressLine
    val city get() = info.city
    val state get() = info.state
    /**
     * Mobile counts as primary, home as secondary and work as other. phone takes the first of
     * these that is non-empty, or an empty string if none is.
     */
    val primaryPhone get() = info.mobilePhone
    val secondaryPhone get() = info.homePhone
    val otherPhone get() = info.workPhone
    /** The record's first phone number that is set. */
    val phone get() = listOf(primaryPhone, secondaryPhone, otherPhone).firstOrNull { it.isNotEmpty() }.orEmpty()
    /**
     * Formats in the default locale's medium date style, so the text varies with the device
     * language.
     */
    val birthday: String get() = info.birthDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
}
