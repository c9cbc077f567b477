/*
 * Records the pass or price picked on a booking sheet; optionId returns serviceId unchanged, so
 * both name the same id.
 */
package booking

/** A pass ([isClientService]) or a drop-in price ([isDropIn]) picked on a booking-options or pricing sheet. */
data class ClassBookingSheetEvent(
    val serviceId: String,
    val isClientService: Boolean,
    val isDropIn: Boolean,
    val isAddOnMultiSelectEnabled: Boolean = false,
) {
    val optionId: String get() = serviceId
}
