/*
 * Wraps composable dialog content so that invoking it from composition hands the content a dismiss
 * lambda, which calls dismissCallback with the stored scope, view group, compose view and
 * visibility state.
 */
package com.weldaza.fma.feature.location.util

import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import kotlinx.coroutines.CoroutineScope

class AddDialogContent(
    private val content: @Composable (() -> Unit) -> Unit,
    private val scope: CoroutineScope,
    private val viewGroup: ViewGroup,
    private val composeView: ComposeView,
    private val isVisible: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        // invoke itself dismisses nothing; dismissCallback runs only when the content calls the
        // lambda.
        content {
            dismissCallback(
                scope = scope,
                viewGroup = viewGroup,
                composeView = composeView,
                state = isVisible
            )
        }
    }
}
