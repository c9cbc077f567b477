package com.weldaza.fma.core.compose.utils

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** Text a view model hands out without a Context: a string resource with its arguments. */
data class UiText(@StringRes val resId: Int, val args: List<Any>) {
    fun asString(context: Context): String = context.getString(resId, *args.toTypedArray())

    @Composable
    fun asString(): String = asString(LocalContext.current)

    companion object {
        fun resource(@StringRes resId: Int, vararg args: Any): UiText = UiText(resId, args.toList())
    }
}
