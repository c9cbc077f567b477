/*
 * Reads string values by key from the private "class_preferences" store, returning null when a key
 * is absent.
 */
package com.weldaza.fma.util

import android.content.Context

/** String values the app keeps about the install (e.g. the referral campaign), read by key. */
class ClassPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("class_preferences", Context.MODE_PRIVATE)

    operator fun invoke(key: String): String? = prefs.getString(key, null)
}
