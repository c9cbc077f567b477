/*
 * Two separate checks: required info counts as present when no field is missing, and booking
 * requirements follow isSubscribed alone.
 */
package requiredinfo

/** Whether the signed-in client's profile holds what the site asks for before booking. */
data class RequiredInfoStatus(val missingFields: List<String>, val isSubscribed: Boolean) {
    fun hasRequiredInfo(): Boolean = missingFields.isEmpty()
    fun meetsBookingRequirements(): Boolean = isSubscribed
}
