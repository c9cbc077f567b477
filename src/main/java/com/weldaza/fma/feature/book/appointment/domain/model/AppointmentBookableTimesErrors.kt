/*
 * Pairs each known error with the message text used to match it.
 */
package com.weldaza.fma.feature.book.appointment.domain.model

/** Known bookable-times errors, matched by the text the service sends. */
enum class AppointmentBookableTimesErrors(val message: String) {
    ONLY_FOR_MEMBERS("only available to members"),
    HOLIDAY("holiday"),
}
