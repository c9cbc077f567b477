/*
 * A typed wrapper that keeps the check-in id apart from other plain string ids.
 */
package com.weldaza.fma.core.domain

/** The id a client checks in with (the site's assignable client id). */
data class SubscriberClientCheckInId(val value: String) {
    companion object {
        fun of(value: String): SubscriberClientCheckInId = SubscriberClientCheckInId(value)
    }
}
