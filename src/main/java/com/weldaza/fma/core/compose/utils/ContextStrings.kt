package com.weldaza.fma.core.compose.utils

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** Resource values as text. */
object ContextStrings {
    /** The colour as #RRGGBB. */
    fun colorString(context: Context, @ColorRes colorRes: Int): String =
        String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, colorRes))
}
