/*
 * Connects the web payment page to the checkout. The lifecycle observer registers an activity
 * result launcher when its activity is created. It then runs every controller action with that
 * launcher and sends the page's result to the controller. The presenter supplies such an action:
 * billing creates the payment, and the launcher opens the payment page activity with the payment's
 * id and redirect address.
 */
package com.weldaza.fma.feature.checkout.thirdparty.stripeweb

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.mindbodyonline.android.api.billing.ThirdPartyBilling
import com.weldaza.fma.feature.checkout.thirdparty.PaymentConfig
import com.weldaza.fma.feature.checkout.thirdparty.ThirdPartyPaymentFactory
import com.weldaza.fma.feature.checkout.thirdparty.ThirdPartyPaymentPresenter
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.views.stripe.StripeWebActivity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** The web payment's side of a checkout: actions to run with the result launcher, and where its result goes. */
interface StripeWebController {
    /**
     * Every emitted action receives the same launcher, for as long as the activity's lifecycle
     * scope lives.
     */
    val resultLauncherFlow: Flow<(ActivityResultLauncher<Intent>) -> Unit>
    fun onActivityResult(result: ActivityResult)
}

/** Registers [activity]'s launcher for the payment page while the activity is being created, then runs the controller's actions with it. */
class StripeWebLifecycleObserver(private val activity: BmaAppCompatActivity, private val controller: StripeWebController) : DefaultLifecycleObserver {
    /**
     * Added in init, so building the observer is enough to hook it to the activity.
     */
    init {
        activity.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Results from the started page come back through the controller, whatever the result
        // code.
        val launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { controller.onActivityResult(it) }
        // The collection ends when the activity's lifecycle scope is cancelled on destroy.
        activity.lifecycleScope.launch { controller.resultLauncherFlow.collect { action -> action(launcher) } }
    }
}

/** Pays on the provider's page: billing starts the payment, whose page [StripeWebActivity] opens. */
class StripeWebPresenter(private val context: Context, override val config: PaymentConfig) : ThirdPartyPaymentPresenter {
    fun attachResultLauncher(resultLauncher: ActivityResultLauncher<Intent>) {
        // The payment is created before the page opens, so each call starts a new payment.
        val payment = ThirdPartyBilling.createPayment(config.checkout.siteId, config.checkout.userId, config.paymentMethod)
        resultLauncher.launch(StripeWebActivity.newIntent(context, payment.id, payment.redirectUrl))
    }
}

/**
 * Builds a new presenter on each create.
 */
class StripeWebTppmFactory(private val context: Context, private val config: PaymentConfig) : ThirdPartyPaymentFactory {
    override fun create(): ThirdPartyPaymentPresenter = StripeWebPresenter(context, config)
}
