/*
 * Callback that shows the fragment's waitlist message, using the localized text for being unable
 * to waitlist with no class.
 */
package com.weldaza.fma.feature.book

import com.weldaza.fma.R

internal class WaitlistNullClassAction(private val fragment: ClassDetailFragment) : () -> Unit {
    override fun invoke() {
        val message = fragment.getString(R.string.booking_unable_to_place_on_waitlist_null_class)
        fragment.showWaitlistMessage(message)
    }
}
