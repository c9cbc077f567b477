/*
 * Describes the checkout button: its fine print, error flag, label string resource and enabled
 * flag.
 */
package com.weldaza.fma.views.checkout

import androidx.annotation.StringRes
import androidx.compose.ui.text.AnnotatedString

data class CtaState(
    val finePrint: AnnotatedString?,
    val isError: Boolean,
    @StringRes val buttonLabel: Int,
    val ctaEnabled: Boolean,
)
