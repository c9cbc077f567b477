package com.weldaza.fma.feature.checkout.thirdparty

import com.weldaza.fma.R
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/** Who pays with a third-party method. */
data class ThirdPartyContactInfo(val email: String?, val phoneNumber: String?)

/** A third-party checkout of [siteId]'s cart for [userId] with [paymentType] ([paymentName]). */
data class ThirdPartyCheckoutConfig(
    val siteId: Int,
    val userId: String,
    val isWeb: Boolean,
    val paymentType: String,
    val paymentName: String,
    val contactInfo: ThirdPartyContactInfo,
)

/**
 * The checkout's side of third-party payments. Their payment sheets are not part of this build, so a
 * third-party checkout reports that the payment can't be taken and leaves the cart as it is.
 */
class ThirdPartyCheckout {
    private val actions = MutableSharedFlow<(BmaAppCompatActivity) -> Unit>()
    private var scope: CoroutineScope? = null
    private var onPaymentError: ((Int, String?) -> Unit)? = null

    fun configure(
        scope: CoroutineScope,
        onPaymentCompleted: () -> Unit,
        onPaymentCancelled: (reason: String) -> Unit,
        onPaymentFailed: (reason: String) -> Unit,
        onPaymentError: (errorRes: Int, errorMessage: String?) -> Unit,
        onPaymentWebCancelled: () -> Unit,
        siteId: Int?,
    ) {
        this.scope = scope
        this.onPaymentError = onPaymentError
    }

    fun activityActions(): Flow<(BmaAppCompatActivity) -> Unit> = actions.asSharedFlow()

    fun clearPendingActions() {
        actions.resetReplayCache()
    }

    fun startCheckout(config: ThirdPartyCheckoutConfig): Job = (scope ?: CoroutineScope(kotlinx.coroutines.Dispatchers.Main)).launch {
        onPaymentError?.invoke(R.string.third_party_payment_unavailable, config.paymentName)
    }
}
