/*
 * Shapes of the gyms API's JSON, decoded by kotlinx.serialization: a gym's info with its nested
 * contact block, booking switches, live-edit button and promo groups, plus the owner's gym list
 * and the check-user answer. Numeric ids default to 0 and most other fields to null, so few keys
 * are required. A GymPromoGroup or Gym without an id fails to decode, and that failure takes its
 * enclosing response with it.
 */
package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/** One gym's info as the gym-info call answers it. */
@Serializable
data class GymInfo(
    val siteId: Long = 0,
    val siteLocationId: Int = 0,
    val contacts: Contacts? = null,
    val settings: GymSettings? = null,
    val liveEdit: GymLiveEdit? = null,
    val promoGroups: List<GymPromoGroup>? = null,
) {
    /**
     * Skips the wrapper object. It is null when either contacts or its contact is missing.
     */
    val contact: Contact? get() = contacts?.contact
}

/**
 * Wrapper that matches the JSON nesting; GymInfo.contact reads through it.
 */
@Serializable
data class Contacts(val contact: Contact? = null)

/**
 * Every field is optional, and the weekday fields are free text as sent. siteId here is a string,
 * while GymInfo.siteId is a number.
 */
@Serializable
data class Contact(
    val title: String? = null,
    val address: String? = null,
    val address2: String? = null,
    val comments: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val phone: String? = null,
    val email: String? = null,
    val website: String? = null,
    val monday: String? = null,
    val tuesday: String? = null,
    val wednesday: String? = null,
    val thursday: String? = null,
    val friday: String? = null,
    val saturday: String? = null,
    val sunday: String? = null,
    val extraLinks: List<ExtraLink>? = null,
    val siteId: String? = null,
    val thirdPartyPaymentSiteId: String? = null,
    /** The gym's country (ISO code), for phone numbers. */
    val countryCode: String? = null,
)

/**
 * Both url and label may be missing.
 */
@Serializable
data class ExtraLink(val url: String? = null, val label: String? = null)

/** The gym's booking switches; a missing one counts as off. */
@Serializable
data class GymSettings @JvmOverloads constructor(
    val enableCancellation: Boolean? = null,
    val enableSpots: Boolean? = null,
    val enablePromo: Boolean? = null,
    val enableWaitlist: Boolean? = null,
    val enableRecurring: Boolean? = null,
    val enableSelfBooking: Boolean? = null,
    val enableOnlineBooking: Boolean? = null,
    val enableFamilyBooking: Boolean? = null,
    val enableGuestBooking: Boolean? = null,
    val enableLiveEdit: Boolean? = null,
    val enableSubscriberClientCheckIn: Boolean? = null,
    val hasMasterLocation: Boolean? = null,
    val helpUrl: String? = null,
    val hideUserPhoto: Boolean? = null,
    /** The check-in barcode's format name (e.g. "EAN_13"); unset gives the default format. */
    val barcodeType: String? = null,
)

/**
 * Both fields may be missing.
 */
@Serializable
data class GymLiveEdit(val buttonName: String? = null, val fitmetrixUrl: String? = null)

/**
 * id is required; the other fields may be missing.
 */
@Serializable
data class GymPromoGroup(val id: Int, val name: String? = null, val description: String? = null)

/** An entry of the owner's gym list. */
@Serializable
data class GymWrapper(val gym: Gym? = null)

/**
 * id is required. siteId and locationId default to 0 when absent, so a 0 means the key was either
 * missing or zero.
 */
@Serializable
data class Gym(
    val id: Long,
    val name: String? = null,
    val address: String? = null,
    val city: String? = null,
    val state: String? = null,
    val country: String? = null,
    val siteId: Long = 0,
    val locationId: Long = 0,
    val latitude: Double? = null,
    val longitude: Double? = null,
)

/** The check-user answer: whether the app may run at this version, and the owner's settings. */
@Serializable
data class CheckUser(
    val enabled: Boolean = false,
    val versionState: String? = null,
    val settings: com.weldaza.fma.model.WapGlobalSettings? = null,
)
