package booking

/** A pass ([isClientService]) or a drop-in price picked on a booking-options sheet. */
data class ClassBookingSheetEvent(
    val serviceId: String?,
    val isClientService: Boolean,
    val isDropIn: Boolean,
    val isAddOnMultiSelectEnabled: Boolean = false,
)
