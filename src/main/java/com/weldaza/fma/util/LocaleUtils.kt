/*
 * Reads layout direction and distance units from a locale.
 */
package com.weldaza.fma.util

import android.text.TextUtils
import android.view.View
import java.util.Locale

object LocaleUtils {
    /** Countries whose road distances are given in miles. */
    private val MILE_COUNTRIES = setOf("US", "GB", "LR", "MM")

    fun isRtl(locale: Locale): Boolean = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL

    /**
     * Only the four listed countries use miles; a locale with no country counts as metric.
     */
    fun usesMetricSystem(locale: Locale): Boolean = locale.country.uppercase() !in MILE_COUNTRIES
}
