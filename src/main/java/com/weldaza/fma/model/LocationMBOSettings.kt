/*
 * Holds the selected location's country code and turns a stored language tag into a Locale, giving
 * null for a null or blank tag.
 */
package com.weldaza.fma.model

import java.util.Locale

/** Settings of the selected location that the older screens read: its country (ISO code), for phone numbers. */
data class LocationMBOSettings(val locationCountryCode: String) {
    companion object {
        /** A location's stored locale, a language tag (e.g. "en-IE"). */
        fun getLocale(tag: String?): Locale? = tag?.takeIf { it.isNotBlank() }?.let { Locale.forLanguageTag(it) }
    }
}
