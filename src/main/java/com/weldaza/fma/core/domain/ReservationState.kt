/*
 * Four reservation states, each a singleton object carrying no data.
 */
package com.weldaza.fma.core.domain

sealed class ReservationState {
    object Unselected: ReservationState()
    object Selected: ReservationState()

    object Pending: ReservationState()

    object Closed : ReservationState()
}
