// Stand-in for an outside library not served by any registry here: the billing service's client for third-party
// (wallet, bank-app and pay-later) payments. It takes no money: a payment it starts stays unpaid (the shopper came
// back without paying, or the payment failed); only a caller's own settle() marks one paid.
package com.mindbodyonline.android.api.billing

import java.util.Collections
import java.util.UUID

object ThirdPartyBilling {
    enum class Status { CANCELED, FAILED, SUCCEEDED }

    /** A payment of [method] for a site's client; [redirectUrl] is the page where the shopper pays. */
    class Payment(val id: String, val siteId: Int, val userId: String, val method: String, val clientSecret: String, val redirectUrl: String) {
        @Volatile
        var status: Status = Status.CANCELED
            internal set
    }

    private val payments: MutableMap<String, Payment> = Collections.synchronizedMap(LinkedHashMap())

    private fun token() = UUID.randomUUID().toString().replace("-", "")

    fun createPayment(siteId: Int, userId: String, method: String): Payment {
        val id = "pi_" + token().take(24)
        return Payment(id, siteId, userId, method, "${id}_secret_" + token().take(16), "https://payments.example/redirect/$id")
            .also { payments[id] = it }
    }

    fun status(paymentId: String): Status = payments[paymentId]?.status ?: Status.FAILED

    /** The payments started, oldest first. */
    fun payments(): List<Payment> = synchronized(payments) { payments.values.toList() }

    fun settle(paymentId: String, status: Status) {
        payments[paymentId]?.status = status
    }
}
