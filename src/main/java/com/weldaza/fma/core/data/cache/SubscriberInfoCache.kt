/*
 * Single-entry in-memory cache of one site's subscriber identity state, valid for one day after it
 * was saved.
 */
package com.weldaza.fma.core.data.cache

import com.weldaza.fma.core.domain.ConsumerIdentityState
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class SubscriberInfoCache() {
    private var subscriberInfo: ConsumerIdentityState? = null
    private var timestamp: Long = 0L
    private var siteId: String = ""

    fun clear() {
        subscriberInfo = null
    }

    fun getSubscriberInfo(siteId: String): ConsumerIdentityState? {
        // Asking for another site clears the entry, while siteId stays unchanged until the next
        // save.
        if (siteId != this.siteId){
            clear()
        }
        // With abs, a clock set backwards still expires the entry; for example, an entry saved 25
        // hours ago returns null.
        return subscriberInfo?.takeIf { TimeUnit.DAYS.toMillis(1) > abs(timestamp - System.currentTimeMillis()) }
    }

    fun save(siteId: String, subscriberInfo: ConsumerIdentityState) {
        this.timestamp = System.currentTimeMillis()
        this.siteId = siteId
        this.subscriberInfo = subscriberInfo
    }
}
