/*
 * Builds user settings from the cached global settings row. Flags are copied as is, while the
 * video tab and the what's-hot label are parsed. A null label falls back to Updates.
 */
package app.mapping2

import com.weldaza.fma.core.data.cache.entities.GlobalSettingsEntity
import com.weldaza.fma.core.data.remote.model.WhatsHotLabel
import com.weldaza.fma.core.data.remote.model.toWhatsHotLabel
import com.weldaza.fma.core.domain.SiteSelection
import com.weldaza.fma.core.domain.UserSettings

fun GlobalSettingsEntity.toDomain(): UserSettings =
    UserSettings(
        ownerId = id,
        showSignedInVisitsOnly = showSignedInVisitsOnly,
        showVisitClassCount = showVisitClassCount,
        deferAddUser = deferAddUser,
        hideHomeScreen = hideHomeScreen,
        videoTab = parseFilter(videoTab.orEmpty()),
        syncCreditCardWithProfile = syncCreditCardWithProfile,
        enableMetrics = enableMetrics,
        whatsHotLabel = whatsHotLabel?.toWhatsHotLabel() ?: WhatsHotLabel.Updates,
        enableAchievements = enableAchievementsFeature,
        enableInviteAFriend = enableInviteAFriend,
    )

/**
 * "all" selects all sites, and a number like "42" selects that site. "disabled", empty text or any
 * other text selects no site.
 */
private fun parseFilter(filter: String): SiteSelection = when (filter) {
    "all" -> SiteSelection.AllSites
    "disabled" -> SiteSelection.NoSite
    else -> filter.toLongOrNull()?.let { SiteSelection.SingleSite(it) } ?: SiteSelection.NoSite
}
