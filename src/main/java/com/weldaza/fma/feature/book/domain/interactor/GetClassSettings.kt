/*
 * Produces the booking settings for classes by merging the selected gym's info with its site
 * settings into one ClassSettings value. Gym info goes through filterNotNull, so nothing is
 * emitted until a non-null gym is available. After that, combine emits again whenever either
 * source changes, using the latest value of each. Most flags are copied from the gym's settings.
 * The waitlist flag, booking window and favorite status come from the site settings.
 */
package com.weldaza.fma.feature.book.domain.interactor

import androidx.compose.runtime.internal.StabilityInferred
import booking.ClassSettings
import booking.LiveEditState
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.LiveEdit
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo
import com.weldaza.fma.feature.location.domain.interactor.GetSiteSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull

@StabilityInferred(parameters = 0)
class GetClassSettings(
    private val getSelectedGymInfo: GetSelectedGymInfo,
    private val getSiteSettings: GetSiteSettings
) : FlowUseCase<Unit, ClassSettings> {

    override fun invoke(param: Unit): Flow<ClassSettings> {
        // filterNotNull comes before combine so gymInfo is non-null inside the lambda. Later nulls
        // are dropped, which leaves the previous gym info in use rather than clearing the
        // settings.
        return getSelectedGymInfo(Unit).filterNotNull().combine(getSiteSettings(Unit)) { gymInfo, siteSettingsResult ->
            ClassSettings(
                isWaitlistEnabled = siteSettingsResult.isWaitlistEnabled,
                isCancellationEnabled = gymInfo.settings.isCancellationEnabled,
                isSpotsEnabled = gymInfo.settings.isSpotsEnabled,
                isPromoEnabled = gymInfo.settings.isPromoEnabled,
                isWaitlistSettingEnabled = gymInfo.settings.isWaitlistSettingEnabled,
                isRecurringEnabled = gymInfo.settings.isRecurringEnabled,
                isSelfBookingEnabled = gymInfo.settings.isSelfBookingEnabled,
                isOnlineBookingEnabled = gymInfo.settings.isOnlineBookingEnabled,
                isFamilyBookingEnabled = gymInfo.settings.isFamilyBookingEnabled,
                isGuestBookingEnabled = gymInfo.settings.isGuestBookingEnabled,
                bookingWindowDays = siteSettingsResult.bookingWindowDays,
                liveEditState = when (gymInfo.fitmetrixInfo) {
                    // The when covers both LiveEdit cases. In the Enabled branch, the siteId and
                    // locationId come from the FitmetrixLiveEdit value.
                    LiveEdit.NoLiveEdit -> LiveEditState.Disabled
                    is LiveEdit.FitmetrixLiveEdit -> LiveEditState.Enabled(
                        fitmetrixSiteId = gymInfo.fitmetrixInfo.siteId,
                        fitmetrixSiteLocationId = gymInfo.fitmetrixInfo.locationId
                    )
                },
                isFavorite = siteSettingsResult.isFavorite,
                checkInEnabled = gymInfo.settings.isSubscriberClientCheckInEnabled,
                // Check-in opens an hour before the start, as for visits (VisitEntity.isCheckInAvailable).
                checkInWindowMinutes = 60,
            )
        }
    }

}
