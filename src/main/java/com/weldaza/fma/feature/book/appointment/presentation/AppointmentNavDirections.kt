/*
 * Creates navigation directions that carry only a fixed action id and no arguments.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class AppointmentNavDirections private constructor() {
    companion object {
        fun actionDirections(): NavDirections {
            return ActionOnlyNavDirections(2131361849)
        }
    }
}
