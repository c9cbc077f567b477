/*
 * Answers two device questions: whether the screen is in a phone size class, and which permissions
 * calendar access needs.
 */
package com.weldaza.fma.util

import android.Manifest
import android.content.Context
import android.content.res.Configuration

/**
 * The size mask keeps only the screen-size class (undefined 0, small 1, normal 2, large 3, xlarge
 * 4), so anything below large, the undefined class included, counts as a phone.
 */
object DeviceUtils {
    /** The permissions that give access to the device calendar. */
    /** A phone rather than a tablet: the small and normal screen-size classes. */
    fun isMobileDevice(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE

    fun getCalendarEventKeys(): List<String> = listOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
}
