/*
 * Declared suspend so a LaunchedEffect can call it to focus the requester.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestFocusEffect(focusRequester: FocusRequester) {
    focusRequester.requestFocus()
}
