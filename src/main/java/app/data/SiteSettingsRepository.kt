package app.data

import com.weldaza.fma.core.domain.DomainSiteSetting as SiteSetting
import kotlinx.coroutines.flow.Flow

/**
 * Retrieves the site settings for a given site.
 */
interface SiteSettingsRepository {

    /**
     * @return A flow that sends [SiteSetting] models with the site setting.
     */
    fun getSiteSettingsFlow(siteId: String, source: DataSource? = null): Flow<List<SiteSetting>>

    /**
     * @return [SiteSetting] model with the site setting.
     */
    suspend fun getSiteSettingsSuspend(siteId: String, source: DataSource?): List<SiteSetting>
}
