/*
 * Connects the payment sheet library to the checkout. The lifecycle observer builds the sheet when
 * its activity is created. It then runs every action the controller emits against that one sheet
 * and hands each sheet result back to the controller. The presenter supplies such an action: it
 * creates the payment through billing and presents the sheet with that payment's client secret.
 */
package com.weldaza.fma.feature.checkout.thirdparty.stripe

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.mindbodyonline.android.api.billing.ThirdPartyBilling
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.weldaza.fma.R
import com.weldaza.fma.feature.checkout.thirdparty.PaymentConfig
import com.weldaza.fma.feature.checkout.thirdparty.ThirdPartyPaymentFactory
import com.weldaza.fma.feature.checkout.thirdparty.ThirdPartyPaymentPresenter
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** The payment sheet's side of a checkout: actions to run on the live sheet, and where its result goes. */
interface StripeController {
    /**
     * Collected for as long as the activity's lifecycle scope lives, and every emitted action
     * receives the same sheet.
     */
    val paymentSheetFlow: Flow<(PaymentSheet) -> Unit>
    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult)
}

/**
 * Gives [activity] its payment sheet while the activity is being created (the sheet registers for an activity
 * result, which has to happen before the activity starts), then runs the controller's actions on it.
 */
class StripeLifecycleObserver(private val activity: BmaAppCompatActivity, private val controller: StripeController) : DefaultLifecycleObserver {
    /**
     * Registering in init means that building the observer is all it takes to hook it to the
     * activity.
     */
    init {
        activity.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        // The sheet's result callback forwards every outcome (completed, cancelled or failed) to
        // the controller.
        val paymentSheet = PaymentSheet(activity) { result -> controller.onPaymentSheetResult(result) }
        // The collection is cancelled along with the activity's lifecycle scope when the activity
        // is destroyed.
        activity.lifecycleScope.launch { controller.paymentSheetFlow.collect { action -> action(paymentSheet) } }
    }
}

/** Pays through the payment sheet: billing starts the payment, whose secret the sheet is presented with, the client's contact details filled in. */
class StripePresenter(private val context: Context, override val config: PaymentConfig) : ThirdPartyPaymentPresenter {
    fun attachPaymentSheet(paymentSheet: PaymentSheet) {
        // Billing creates the payment for the site, client and method type before the sheet is
        // shown. Each call creates a new payment.
        val payment = ThirdPartyBilling.createPayment(config.checkout.siteId, config.checkout.userId, config.paymentMethod)
        val contact = config.checkout.contactInfo
        val billing = PaymentSheet.BillingDetails(email = contact.email, name = contact.name, phone = contact.phoneNumber)
        // The sheet shows the app's name as the merchant name and uses the contact details as
        // default billing details; missing details stay null.
        paymentSheet.presentWithPaymentIntent(payment.clientSecret, PaymentSheet.Configuration(context.getString(R.string.app_name), defaultBillingDetails = billing))
    }
}

/**
 * Makes a new presenter for the same context and config on every create.
 */
class StripeTppmFactory(private val context: Context, private val config: PaymentConfig) : ThirdPartyPaymentFactory {
    override fun create(): ThirdPartyPaymentPresenter = StripePresenter(context, config)
}
