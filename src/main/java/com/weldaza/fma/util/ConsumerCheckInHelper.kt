/*
 * Saves a class id and location id to private preferences, each call replacing the previous pair;
 * apply writes in the background.
 */
package com.weldaza.fma.util

import android.content.Context

/** Keeps the class a client may check in to, to be offered when they reach the location. */
object ConsumerCheckInHelper {
    fun startCheckIn(context: Context, classId: Int, locationId: Long) {
        context.getSharedPreferences("check_in", Context.MODE_PRIVATE).edit()
            .putInt("class_id", classId).putLong("location_id", locationId).apply()
    }
}
