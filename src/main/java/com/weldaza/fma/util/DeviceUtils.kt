package com.weldaza.fma.util

import android.Manifest

object DeviceUtils {
    /** The permissions that give access to the device calendar. */
    fun getCalendarEventKeys(): List<String> = listOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
}
