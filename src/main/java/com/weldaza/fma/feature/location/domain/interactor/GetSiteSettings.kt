/*
 * Turns the selected location into a live stream of the booking settings of its site. Each newly
 * emitted location switches, through flatMapLatest, to that site's cached settings flow and drops
 * the previous one. Every settings emission is reduced to a SiteSettingsResult, with the
 * location's favourite flag alongside.
 */
package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.core.data.cache.SiteSetting
import com.weldaza.fma.core.data.cache.SiteSettingsDao
import com.weldaza.fma.core.domain.FlowUseCase
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

/** The selected location's site settings that class booking reads. */
data class SiteSettingsResult(val isWaitlistEnabled: Boolean, val bookingWindowDays: Int, val isFavorite: Boolean)

/**
 * Follows the selected location and its site's cached settings ("WaitlistEnabled",
 * "BookingWindowDays"); a setting the site has not stored reads as off / no window.
 */
class GetSiteSettings(
    private val getSelectedLocation: GetSelectedLocation,
    private val siteSettingsDao: SiteSettingsDao,
) : FlowUseCase<Unit, SiteSettingsResult> {
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(param: Unit): Flow<SiteSettingsResult> =
        getSelectedLocation(Unit).flatMapLatest { location ->
            siteSettingsDao.allSettingsFlow(location.siteId.toString()).map { settings ->
                SiteSettingsResult(
                    isWaitlistEnabled = settings.filterIsInstance<SiteSetting.BooleanSiteSetting>()
                        .firstOrNull { it.name == "WaitlistEnabled" }?.value ?: false,
                    bookingWindowDays = settings.filterIsInstance<SiteSetting.IntSiteSetting>()
                        .firstOrNull { it.name == "BookingWindowDays" }?.value ?: 0,
                    isFavorite = location.isFavorite,
                )
            }
        }
}
