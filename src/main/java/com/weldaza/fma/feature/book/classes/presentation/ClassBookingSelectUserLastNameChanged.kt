/*
 * Copies every edited last-name value into the shared state that the field displays.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.runtime.MutableState

internal class ClassBookingSelectUserLastNameChanged(
    private val lastName: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        lastName.value = p1
    }
}
