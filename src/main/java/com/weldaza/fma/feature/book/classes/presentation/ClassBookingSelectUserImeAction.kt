/*
 * Keyboard action handler that moves focus to the next focusable element whenever it fires,
 * without reading the KeyboardActionScope it receives.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

internal class ClassBookingSelectUserImeAction(
    private val focusManager: FocusManager
) : Function1<KeyboardActionScope, Unit> {
    override fun invoke(action: KeyboardActionScope) {
        focusManager.moveFocus(FocusDirection.Next)
    }
}
