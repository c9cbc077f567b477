// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.connect.utils

import java.text.NumberFormat

object POSPaymentUtils {
    fun getCurrencyFormat(): NumberFormat = NumberFormat.getCurrencyInstance()

    /** The currency format, under the name the release build gives it. */
    fun Y(): NumberFormat = getCurrencyFormat()
}
