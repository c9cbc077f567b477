/*
 * Adapts a one-string callback to first-name edits: invoke sends each new value through
 * onFirstNameChanged, which passes it with the held state to setFirstName.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.runtime.MutableState

internal class ClassBookingSelectUserFirstNameAction(
    private val firstName: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(newValue: String) {
        onFirstNameChanged(newValue)
    }

    fun onFirstNameChanged(newValue: String) {
        setFirstName(firstName, newValue)
    }
}
