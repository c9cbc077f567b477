/*
 * Settings keyed by ownerId, the only required field; every other field has a default, mostly
 * false, with hideHomeScreen true, videoTab NoSite and whatsHotLabel Updates.
 */
package com.weldaza.fma.core.domain

import com.weldaza.fma.core.data.remote.model.WhatsHotLabel

data class WapGlobalSettingsEntity(
    val ownerId: Int,
    val showSignedInVisitsOnly: Boolean = false,
    val showVisitClassCount: Boolean = false,
    val deferAddUser: Boolean = false,
    val hideHomeScreen: Boolean = true,
    val videoTab: SiteSelection = SiteSelection.NoSite,
    val syncCreditCardWithProfile: Boolean = false,
    val enableMetrics: Boolean = false,
    val whatsHotLabel: WhatsHotLabel = WhatsHotLabel.Updates,
    val enableAchievements: Boolean = false,
    val enableInviteAFriend: Boolean = false,
)
