/*
 * Starts a third-party card or redirect payment on a coroutine scope and turns its result into
 * caller callbacks. configure must run first; until then scope is null, so every launch is
 * skipped, and the callbacks are null, so results are dropped. Work reaches the activity as
 * lambdas sent through shared flows with no replay. activityActions() hands each collecting
 * activity a lambda that builds both lifecycle observers around the two bridges. startCheckout
 * chooses a presenter, which sends a lambda through the bridge's flow to attach a payment sheet or
 * a result launcher, and the bridges route results back to the handlers below.
 */
package com.weldaza.fma.feature.checkout.thirdparty

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import api.CartApi
import com.weldaza.fma.Application
import com.weldaza.fma.R
import com.weldaza.fma.feature.checkout.thirdparty.stripe.StripeController
import com.weldaza.fma.feature.checkout.thirdparty.stripe.StripeLifecycleObserver
import com.weldaza.fma.feature.checkout.thirdparty.stripe.StripePresenter
import com.weldaza.fma.feature.checkout.thirdparty.stripe.StripeTppmFactory
import com.weldaza.fma.feature.checkout.thirdparty.stripeweb.StripeWebController
import com.weldaza.fma.feature.checkout.thirdparty.stripeweb.StripeWebLifecycleObserver
import com.weldaza.fma.feature.checkout.thirdparty.stripeweb.StripeWebPresenter
import com.weldaza.fma.feature.checkout.thirdparty.stripeweb.StripeWebTppmFactory
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.views.stripe.PaymentStatus
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch

/**
 * Handles all third-party payment (TPPM) logic including Stripe and StripeWeb.
 */
class ThirdPartyPaymentHandler {

    // ==================== State & Flow ====================

    // Flows for activity-based observer registration
    private val activityActions = MutableSharedFlow<(BmaAppCompatActivity) -> Unit>()
    /**
     * Read-only view of the same flow; collecting it directly does not trigger observer creation
     * the way activityActions() does.
     */
    val activityActionsFlow: Flow<(BmaAppCompatActivity) -> Unit> = activityActions.asSharedFlow()

    /**
     * Shared as paymentSheetFlow by the Stripe bridge; with no replay, a lambda sent while nobody
     * collects is lost.
     */
    private val paymentSheetActions = MutableSharedFlow<(PaymentSheet) -> Unit>()
    /**
     * Built lazily on first use, which is when the first activity action runs; the same instance
     * then serves every observer.
     */
    private val stripeController by lazy { StripeControllerBridge() }

    /**
     * Counterpart of paymentSheetActions for the redirect flow, exposed through the StripeWeb
     * bridge.
     */
    private val resultLauncherActions = MutableSharedFlow<(ActivityResultLauncher<Intent>) -> Unit>()
    private val stripeWebController by lazy { StripeWebControllerBridge() }

    // Configuration
    private var scope: CoroutineScope? = null
    /**
     * Needed only to cancel a payment intent; while it is null, cancellation is skipped.
     */
    private var siteId: Int? = null

    // Callbacks
    private var onPaymentCompleted: (() -> Unit)? = null
    /**
     * Each callback stays null until configure, and the handlers call it with ?.invoke, so results
     * arriving earlier are ignored.
     */
    private var onPaymentCancelled: ((reason: String) -> Unit)? = null
    private var onPaymentFailed: ((reason: String) -> Unit)? = null
    private var onPaymentError: ((errorRes: Int, errorMessage: String?) -> Unit)? = null
    private var onPaymentWebCancelled: (() -> Unit)? = null

    // ==================== Public API ====================

    /**
     * Configures the handler with required parameters.
     * Must be called before initializing observers or payment UI.
     */
    fun configure(
        scope: CoroutineScope,
        onPaymentCompleted: () -> Unit,
        onPaymentCancelled: (reason: String) -> Unit,
        onPaymentFailed: (reason: String) -> Unit,
        onPaymentError: (errorRes: Int, errorMessage: String?) -> Unit,
        onPaymentWebCancelled: () -> Unit,
        siteId: Int?
    ) {
        this.scope = scope
        this.onPaymentCompleted = onPaymentCompleted
        this.onPaymentCancelled = onPaymentCancelled
        this.onPaymentFailed = onPaymentFailed
        this.onPaymentError = onPaymentError
        this.onPaymentWebCancelled = onPaymentWebCancelled
        this.siteId = siteId
    }

    /**
     * Emits activity actions to initialize Stripe lifecycle observers.
     */
    fun initializeLifecycleObservers() {
        // Launched rather than emitted inline because emit suspends until current collectors have
        // taken the value.
        scope?.launch {
            activityActions.emit { activity ->
                StripeLifecycleObserver(activity, stripeController)
                // Both observers are created for every activity, whichever payment type is used
                // later.
                StripeWebLifecycleObserver(activity, stripeWebController)
            }
        }
    }

    /** The activity actions; each new collector (a checkout screen being created) gets its observers first. */
    fun activityActions(): Flow<(BmaAppCompatActivity) -> Unit> = activityActions.onSubscription { initializeLifecycleObservers() }

    fun clearPendingActions() = activityActions.resetReplayCache()

    /** Starts paying [config]'s cart with its third-party method; the job ends once the payment's UI is attached. */
    fun startCheckout(config: ThirdPartyCheckoutConfig): Job =
        initializePaymentUi(PaymentConfig(config.paymentType, config)) ?: Job().apply { complete() }

    /**
     * Emits payment UI initialization actions based on payment config.
     * @return the launched Job, or null if no scope is configured
     */
    fun initializePaymentUi(paymentConfig: PaymentConfig): Job? {
        // A null scope returns null, which startCheckout turns into an already-completed Job.
        return scope?.launch {
            // For example, paymentMethod "wechatpay" matches ignoring case and gets the web
            // factory, while "CARD" gets the native sheet factory.
            val factory: ThirdPartyPaymentFactory = if (requiresRedirect(paymentConfig)) {
                StripeWebTppmFactory(context = Application.context, config = paymentConfig)
            } else {
                StripeTppmFactory(context = Application.context, config = paymentConfig)
            }

            // The result is checked by type below, and a processor that is neither presenter gets
            // no UI action.
            val paymentProcessor = factory.create()

            // The sent lambda runs in the collector, which supplies the sheet or launcher that the
            // presenter needs.
            when (paymentProcessor) {
                is StripePresenter -> paymentSheetActions.emit { paymentSheet ->
                    paymentProcessor.attachPaymentSheet(paymentSheet)
                }

                is StripeWebPresenter -> resultLauncherActions.emit { resultLauncher ->
                    paymentProcessor.attachResultLauncher(resultLauncher)
                }
            }
        }
    }

    // ==================== Internal - Payment State Handling ====================

    /**
     * Inner class to bridge StripeController interface with flow emissions
     */
    private inner class StripeControllerBridge : StripeController {
        /**
         * The observer collects this flow to receive attach lambdas sent by initializePaymentUi.
         */
        override val paymentSheetFlow: Flow<(PaymentSheet) -> Unit> = paymentSheetActions
        /**
         * Called with the sheet's outcome and passed on to handleStripeResult.
         */
        override fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult) {
            handleStripeResult(paymentSheetResult)
        }
    }

    /**
     * Inner class to bridge StripeWebController interface
     */
    private inner class StripeWebControllerBridge : StripeWebController {
        /**
         * Same role as paymentSheetFlow, carrying lambdas that take an ActivityResultLauncher.
         */
        override val resultLauncherFlow: Flow<(ActivityResultLauncher<Intent>) -> Unit> = resultLauncherActions
        override fun onActivityResult(result: ActivityResult) {
            // Sends every activity result from the redirect screen to handleStripeWebResult.
            handleStripeWebResult(result)
        }
    }

    /**
     * Cancels a payment intent
     */
    private fun cancelPaymentIntent(paymentIntentId: String) {
        // Returns silently when configure was given no siteId.
        val siteId = siteId ?: return
        // The cart API call runs on the IO dispatcher.
        scope?.launch(Dispatchers.IO) {
            CartApi.cancelPayment(
                siteId,
                paymentIntentId,
                { success -> onCancelSuccess(success) },
                { error -> onCancelError(error) }
            )
        }
    }

    /**
     * The outcome of a cancellation is ignored, so it never reaches the caller's callbacks.
     */
    private fun onCancelSuccess(success: Boolean) {
        // no op
    }

    private fun onCancelError(error: Exception) {
        // no op
    }

    /**
     * Handles native Stripe payment sheet result
     */
    private fun handleStripeResult(paymentSheetResult: PaymentSheetResult) = when (paymentSheetResult) {
        is PaymentSheetResult.Canceled -> onPaymentCancelled?.invoke("Stripe payment was cancelled")
        is PaymentSheetResult.Failed -> onPaymentFailed?.invoke("Stripe payment failed: ${paymentSheetResult.error.localizedMessage}")
        is PaymentSheetResult.Completed -> onPaymentCompleted?.invoke()
    }

    /**
     * Handles web-based Stripe payment result
     */
    private fun handleStripeWebResult(result: ActivityResult) {
        // RESULT_OK counts as completion whatever extras come with it, and result codes other than
        // OK and CANCELED are ignored.
        if (result.resultCode == Activity.RESULT_OK) {
            onPaymentCompleted?.invoke()
        } else if (result.resultCode == Activity.RESULT_CANCELED) {
            // A cancel request goes out whenever an intent id is present, even if the status below
            // then reports a failure or timeout.
            result.data?.getStringExtra("payment_intent_id")?.let { paymentIntentId ->
                cancelPaymentIntent(paymentIntentId)
            }
            // Both extras are read on their own, so a CANCELED status with an id both cancels the
            // intent and calls onPaymentWebCancelled.
            result.data?.getParcelableExtra<PaymentStatus>("extra_payment_status")?.let { paymentStatus ->
                when (paymentStatus.status) {
                    // FAILED and TIMED_OUT pass a string resource and no message, while other
                    // statuses produce no callback.
                    PaymentStatus.Status.FAILED -> onPaymentError?.invoke(R.string.error_checkout_cart_checkout_failed, null)
                    PaymentStatus.Status.TIMED_OUT -> onPaymentError?.invoke(R.string.error_checkout_cart_checkout_session_timed_out, null)
                    PaymentStatus.Status.CANCELED -> onPaymentWebCancelled?.invoke()
                    else -> {}
                }
            }
        }
    }

    /**
     * Checks if the payment method requires redirect (WeChat Pay, PayNow)
     */
    private fun requiresRedirect(config: PaymentConfig): Boolean {
        // The match ignores case, so "PayNow" and "paynow" both need a redirect, and a method that
        // is neither uses the native payment sheet.
        return config.paymentMethod.equals("WECHATPAY", true) ||
                config.paymentMethod.equals("PAYNOW", true)
    }
}
