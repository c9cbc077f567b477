/*
 * Flattens the domain global settings into one cache row keyed by ownerId. The flags are copied
 * one to one, with enableAchievements going into enableAchievementsFeature. The what's-hot label
 * is stored by its name and the video tab as a string.
 */
package emptyScreenViewModel

import com.weldaza.fma.core.data.cache.entities.GlobalSettingsEntity
import com.weldaza.fma.core.domain.SiteSelection
import com.weldaza.fma.core.domain.WapGlobalSettingsEntity

object WapGlobalSettingsEntityMapper {
    /** The video tab is stored as "all", "disabled" or the site id. */
    fun toEntity(settings: WapGlobalSettingsEntity): GlobalSettingsEntity = GlobalSettingsEntity(
        id = settings.ownerId,
        showSignedInVisitsOnly = settings.showSignedInVisitsOnly,
        showVisitClassCount = settings.showVisitClassCount,
        deferAddUser = settings.deferAddUser,
        hideHomeScreen = settings.hideHomeScreen,
        videoTab = when (val tab = settings.videoTab) {
            // The when has no else branch, so a new SiteSelection subtype will not compile until
            // it is given a string here.
            SiteSelection.AllSites -> "all"
            SiteSelection.NoSite -> "disabled"
            is SiteSelection.SingleSite -> tab.siteId.toString()
        },
        syncCreditCardWithProfile = settings.syncCreditCardWithProfile,
        enableMetrics = settings.enableMetrics,
        whatsHotLabel = settings.whatsHotLabel.name,
        enableAchievementsFeature = settings.enableAchievements,
        enableInviteAFriend = settings.enableInviteAFriend,
    )
}
