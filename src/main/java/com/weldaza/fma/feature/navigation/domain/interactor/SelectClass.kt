/*
 * Holds the one class the user last opened so later screens can read it; each call replaces the
 * value, which stays null until the first call.
 */
package com.weldaza.fma.feature.navigation.domain.interactor

import com.weldaza.fma.feature.book.presentation.ClassDetailsState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The class the user has open, with its payment state, for the screens that follow the selection. */
class SelectClass {
    private val selected = MutableStateFlow<ClassDetailsState?>(null)
    val selectedClass: StateFlow<ClassDetailsState?> = selected

    operator fun invoke(state: ClassDetailsState) {
        selected.value = state
    }
}
