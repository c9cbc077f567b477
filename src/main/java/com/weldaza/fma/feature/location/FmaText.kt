package com.weldaza.fma.feature.location

import androidx.annotation.StringRes
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** A label given by its string resource. */
@Composable
fun FmaText(@StringRes titleRes: Int) = Text(stringResource(titleRes))
