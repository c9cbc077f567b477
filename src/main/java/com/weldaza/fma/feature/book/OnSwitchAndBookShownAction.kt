/*
 * Wraps the view model's onSwitchAndBookShown as a () -> Unit so it can be passed as a callback.
 */
package com.weldaza.fma.feature.book

import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDetailViewModel

internal class OnSwitchAndBookShownAction(private val receiver: ClassDetailViewModel) :
    () -> Unit {
    override fun invoke() {
        receiver.onSwitchAndBookShown()
    }
}
