package com.weldaza.fma.core.compose.theme

import androidx.compose.runtime.Composable

/** The app's theme for screens built with Compose: the app palette of [BmaTheme]. */
@Composable
fun AppTheme(content: @Composable () -> Unit) = BmaTheme(content)
