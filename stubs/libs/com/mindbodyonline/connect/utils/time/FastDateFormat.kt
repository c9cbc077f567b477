// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.connect.utils.time

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A date pattern whose parse answers null for text that does not match. */
class FastDateFormat private constructor(private val pattern: String) {
    fun parse(source: String): Date? = SimpleDateFormat(pattern, Locale.US).parse(source, ParsePosition(0))

    companion object {
        @JvmStatic
        fun getInstance(pattern: String): FastDateFormat = FastDateFormat(pattern)
    }
}
