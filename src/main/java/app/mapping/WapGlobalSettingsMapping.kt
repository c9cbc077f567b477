/*
 * Converts remote WapGlobalSettings into a WapGlobalSettingsEntity for one owner. It fills every
 * absent setting with a default and parses the video tab text into a SiteSelection.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.WhatsHotLabel
import com.weldaza.fma.core.data.remote.model.toWhatsHotLabel
import com.weldaza.fma.core.domain.SiteSelection
import com.weldaza.fma.core.domain.WapGlobalSettingsEntity
import com.weldaza.fma.model.WapGlobalSettings

internal fun WapGlobalSettings.toGlobalSettingsDomain(ownerId: Int): WapGlobalSettingsEntity {
    // Absent flags default to false, except hideHomeScreen, which defaults to true. An absent
    // label becomes Updates, and an absent video tab is treated as disabled.
    return WapGlobalSettingsEntity(
        ownerId = ownerId,
        showSignedInVisitsOnly = this.showSignedInVisitsOnly ?: false,
        showVisitClassCount = this.showVisitClassCount ?: false,
        deferAddUser = this.deferAddUser ?: false,
        hideHomeScreen = this.hideHomeScreen ?: true,
        videoTab = parseVideoTab(this.videoTab ?: WapGlobalSettings.VIDEO_TAB_DISABLED_VALUE),
        syncCreditCardWithProfile = this.syncCreditCardWithProfile ?: false,
        enableMetrics = this.enableMetrics ?: false,
        whatsHotLabel = this.whatsHotLabel?.toWhatsHotLabel() ?: WhatsHotLabel.Updates,
        enableAchievements = this.enableAchievements ?: false,
        enableInviteAFriend = this.enableInviteAFriend ?: false,
    )
}

private fun parseVideoTab(videoTab: String): SiteSelection {
    // The all and disabled constants are matched first. Any other text is read as a numeric site
    // id, so "42" gives SingleSite(42), and text that is not a Long gives NoSite.
    return when (videoTab) {
        WapGlobalSettings.VIDEO_TAB_ALL_VALUE -> SiteSelection.AllSites
        WapGlobalSettings.VIDEO_TAB_DISABLED_VALUE -> SiteSelection.NoSite
        else -> videoTab.toLongOrNull()
            ?.let { siteId ->
                SiteSelection.SingleSite(
                    siteId = siteId
                )
            }
            ?: SiteSelection.NoSite
    }
}
