/*
 * Decodes the owner's global settings with kotlinx.serialization; every field is nullable with a
 * null default, so a key absent from the payload decodes as null.
 */
package com.weldaza.fma.model

import kotlinx.serialization.Serializable

/** The owner's global settings as the backend sends them; a missing value takes the app's default. */
@Serializable
data class WapGlobalSettings(
    val showSignedInVisitsOnly: Boolean? = null,
    val showVisitClassCount: Boolean? = null,
    val deferAddUser: Boolean? = null,
    val hideHomeScreen: Boolean? = null,
    val videoTab: String? = null,
    val syncCreditCardWithProfile: Boolean? = null,
    val enableMetrics: Boolean? = null,
    val whatsHotLabel: String? = null,
    val enableAchievements: Boolean? = null,
    val enableInviteAFriend: Boolean? = null,
) {
    /**
     * The videoTab strings the app recognises.
     */
    companion object {
        const val VIDEO_TAB_ALL_VALUE = "all"
        const val VIDEO_TAB_DISABLED_VALUE = "disabled"
    }
}
