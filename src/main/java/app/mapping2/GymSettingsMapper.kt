package app.mapping2

import com.weldaza.fma.core.data.remote.model.GymPromoGroup
import com.weldaza.fma.core.data.remote.model.GymSettings
import com.weldaza.fma.core.domain.CartUpdate
import com.weldaza.fma.core.domain.LiveEdit
import com.weldaza.fma.core.domain.WapPromoGroupEntity

/** Missing settings or switches count as off. */
fun GymSettings?.toDomain() = CartUpdate(
    isCancellationEnabled = this?.enableCancellation == true,
    isSpotsEnabled = this?.enableSpots == true,
    isPromoEnabled = this?.enablePromo == true,
    isWaitlistSettingEnabled = this?.enableWaitlist == true,
    isRecurringEnabled = this?.enableRecurring == true,
    isSelfBookingEnabled = this?.enableSelfBooking == true,
    isOnlineBookingEnabled = this?.enableOnlineBooking == true,
    isFamilyBookingEnabled = this?.enableFamilyBooking == true,
    isGuestBookingEnabled = this?.enableGuestBooking == true,
    isSubscriberClientCheckInEnabled = this?.enableSubscriberClientCheckIn == true,
    hasMasterLocation = this?.hasMasterLocation == true,
    helpUrl = this?.helpUrl.orEmpty(),
    barcodeType = this?.barcodeType,
)

/** Live edit is on exactly when the gym has its live-edit info. */
fun CartUpdate.toData(liveEdit: LiveEdit) = GymSettings(
    isCancellationEnabled, isSpotsEnabled, isPromoEnabled, isWaitlistSettingEnabled, isRecurringEnabled,
    isSelfBookingEnabled, isOnlineBookingEnabled, isFamilyBookingEnabled, isGuestBookingEnabled,
    enableLiveEdit = liveEdit is LiveEdit.FitmetrixLiveEdit,
    enableSubscriberClientCheckIn = isSubscriberClientCheckInEnabled,
    hasMasterLocation = hasMasterLocation,
    helpUrl = helpUrl,
    barcodeType = barcodeType,
)

/**
 * A null name or description becomes empty, so a round trip through toData sends empty strings
 * instead of null.
 */
fun GymPromoGroup.toDomain() = WapPromoGroupEntity(id = id, name = name.orEmpty(), description = description.orEmpty())

fun WapPromoGroupEntity.toData() = GymPromoGroup(id = id, name = name, description = description)
