/*
 * Wraps BmaTopBar with an optional text action. Java callers reach it through an extension on
 * ComposeView, which sets the view's content inside BmaTheme.
 */
package com.weldaza.fma.core.compose.toolbars

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

import com.weldaza.fma.core.compose.theme.BmaTheme

@Composable
private fun BmaTopBarJvmWithActionText(
    title: String,
    onBack: () -> Unit,
    actionText: String? = null,
    action: (() -> Unit)? = null
) {
    BmaTopBar(
        title = title,
        onBackClicked = { onBack() },
        actions = {
            // the action is only shown when both its text and its handler are set
            actionText?.let {
                action?.let { action ->
                    TextAction(
                        onClick = { action() },
                        text = actionText
                    )
                }
            }
        },
    )
}

/**
 * Because of JvmName, Java calls this as a static setTopBarWithActionTextContent(view, …) on the
 * file's class. Each call replaces whatever content the view held before.
 */
@JvmName("setTopBarWithActionTextContent")
fun ComposeView.setTopBarWithActionTextContentJvm(
    title: String,
    navigateBack: () -> Unit,
    actionText: String?,
    action: (() -> Unit)?
) {
    setContent {
        BmaTheme {
            BmaTopBarJvmWithActionText(title = title, onBack = navigateBack, actionText = actionText, action = action)
        }
    }
}
