// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.pickaspot.domain

/** A class's spot reservation state. */
sealed class ReservationState {
    data class Enabled(val spotCount: Int) : ReservationState()
    object Available : ReservationState()
    object SpotSelected : ReservationState()
    object Reserved : ReservationState()
    object Unknown : ReservationState()
}

@JvmInline value class VisitId(val value: String)
@JvmInline value class ReservationId(val value: String)
@JvmInline value class SpotId(val value: String)

/** The spot numbers of a confirmed booking, e.g. "3, 7". */
data class SpotNumbers(val numbers: List<String>) {
    companion object {
        fun parse(text: String): SpotNumbers = SpotNumbers(text.split(',').map { it.trim() }.filter { it.isNotEmpty() })
    }
}

/** A held visit, by id. */
data class PromoResult(val visitId: String) {
    companion object {
        fun fromId(id: String) = PromoResult(id)
    }
}
