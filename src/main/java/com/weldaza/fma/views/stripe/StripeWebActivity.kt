/*
 * Opens a payment page in a custom tab. Once the shopper returns, it asks the billing library for
 * that payment's state, turns it into this activity's result and finishes. Only the payment id and
 * the page URL come in, through the intent built by newIntent.
 */
package com.weldaza.fma.views.stripe

import android.content.Context
import android.content.Intent
import com.mindbodyonline.android.api.billing.ThirdPartyBilling
import com.weldaza.fma.views.CustomTabPageActivity

/**
 * A third-party payment that is paid on the provider's page (WeChat Pay, PayNow): the page opens in a custom tab,
 * and once the shopper is back the payment's status is the result: RESULT_OK when paid, else RESULT_CANCELED with
 * "payment_intent_id" and "extra_payment_status".
 */
class StripeWebActivity : CustomTabPageActivity() {
    override fun onBackFromPage() {
        // A missing extra becomes an empty id, which is still passed to the status lookup.
        val paymentId = intent.getStringExtra(EXTRA_PAYMENT_ID).orEmpty()
        when (ThirdPartyBilling.status(paymentId)) {
            ThirdPartyBilling.Status.SUCCEEDED -> setResult(RESULT_OK)
            ThirdPartyBilling.Status.CANCELED -> unpaid(paymentId, PaymentStatus.Status.CANCELED)
            ThirdPartyBilling.Status.FAILED -> unpaid(paymentId, PaymentStatus.Status.FAILED)
        }
        // Runs after every branch, so the activity always closes once the shopper is back.
        finish()
    }

    private fun unpaid(paymentId: String, status: PaymentStatus.Status) {
        // The status travels as a Parcelable PaymentStatus, so the caller reads it with a
        // parcelable getter.
        setResult(RESULT_CANCELED, Intent().putExtra("payment_intent_id", paymentId).putExtra("extra_payment_status", PaymentStatus(status)))
    }

    companion object {
        private const val EXTRA_PAYMENT_ID = "payment_id"

        fun newIntent(context: Context, paymentId: String, url: String): Intent =
            Intent(context, StripeWebActivity::class.java).putExtra(EXTRA_PAYMENT_ID, paymentId).putExtra(EXTRA_URL, url)
    }
}
