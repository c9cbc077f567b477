/*
 * Lets the shopper change how the current cart is paid by editing a POSCache that createIntent
 * parks in an in-memory map under a random key. onCreate fills the cache from the cart state's
 * CartV2 and its point-of-sale Cart, then draws one row per method that is not a gift card. A tap
 * goes through choose to the view model, whose completion signal ends the screen with RESULT_OK.
 * Adding a card runs another activity, and its OK result is passed straight through.
 */
package com.weldaza.fma.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cart.getTotalAmountForPaymentMethod
import checkoutmodel.CartResponseExtractor
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import com.mindbodyonline.connect.utils.POSPaymentUtils
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.feature.checkout.IsAValidCardPredicate
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.util.POSCache
import com.weldaza.fma.views.viewmodels.SelectPaymentsViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.math.BigDecimal
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Changes how the cart is paid: a card on file or an alternate payment replaces the payment, the account credit is
 * turned on or off, or a new card is added (its id comes back as "ADD_CARD_EXTRA"). RESULT_OK once the cart changed.
 */
class POSSelectPaymentsActivity : BmaAppCompatActivity() {
    private val viewModel: SelectPaymentsViewModel by viewModel()
    private val cartActions: CheckoutCartActions by inject()
    private lateinit var posCache: POSCache

    /**
     * Only an OK result ends this screen, and it carries the add-card screen's own data; a cancel
     * leaves the list open.
     */
    private val addCardLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK, result.data)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra holds only the cache's key; when the map has no entry for it, the screen
        // finishes at once with no result set.
        posCache = caches[intent.getStringExtra(EXTRA_CACHE)] ?: return finish()
        val cart = CartResponseExtractor.consplatCart(cartActions.cartState().value?.first)
        cart?.let { posCache.fillFrom(it) }
        // Runs second, and only sets amounts on methods already in the cache's allPaymentMethods.
        CartResponseExtractor.posCart(cartActions.cartState().value?.first)?.let { posCache.fillFrom(it) }
        viewModel.completionLiveData.observe(this) { done ->
            if (done) {
                setResult(RESULT_OK, Intent())
                finish()
            }
        }
        // Null when there is no CartV2; then no card is marked unusable, because usable fails only
        // on an explicit false.
        val isValidCard = cart?.let { IsAValidCardPredicate(System.currentTimeMillis(), it) }
        val formatter = POSPaymentUtils.getCurrencyFormatter()
        setContent {
            AppTheme {
                Column(Modifier.padding(16.dp)) {
                    Text(stringResource(R.string.select_payment_title))
                    posCache.allPaymentMethods.filter { !it.isGiftCard }.forEach { method ->
                        val client = cart?.referenceDetails?.clientPaymentMethods?.firstOrNull { it.id == method.uniqueIdentifier }
                        val usable = !method.isCreditCard || client == null || isValidCard?.invoke(client) != false
                        val label = when {
                            method.isAccount -> stringResource(R.string.select_payment_account, formatter.format(method.balance ?: BigDecimal.ZERO))
                            method.isCreditCard && client != null -> stringResource(R.string.select_payment_card, client.details?.brand.orEmpty(), client.details?.lastFour.orEmpty())
                            // Without a client record, the name loses its trailing space and last
                            // four, the shape toPaymentMethod builds: "X 4242" with last four
                            // "4242" shows as "X" and "4242".
                            method.isCreditCard && method.cardLastFour != null -> stringResource(R.string.select_payment_card, method.name.removeSuffix(" " + method.cardLastFour), method.cardLastFour)
                            else -> method.name
                        }
                        // The account counts as chosen only with a positive amount; any other
                        // method counts once it is in the mapping, even at zero.
                        val chosen = posCache.consumptionMap.amountFor(method) > BigDecimal.ZERO || (!method.isAccount && method in posCache.consumptionMap.mapping)
                        val text = when {
                            !usable -> stringResource(R.string.select_payment_unavailable, label)
                            chosen -> stringResource(R.string.select_payment_selected, label)
                            else -> label
                        }
                        Text(text, Modifier.fillMaxWidth().clickable(enabled = usable) { choose(method, chosen) }.padding(vertical = 12.dp))
                    }
                    TextButton({ addCardLauncher.launch(AddPaymentCardActivity.newIntent(this@POSSelectPaymentsActivity, null, false)) }) {
                        Text(stringResource(R.string.select_payment_add_card))
                    }
                }
            }
        }
    }

    /** The account is turned on or off; another method replaces the payment unless it already pays. */
    private fun choose(method: PaymentMethod, chosen: Boolean) {
        if (method.isAccount) {
            // Toggles the credit: a chosen account drops to zero, an unchosen one takes its full
            // balance (zero when unknown), and the selected method is cleared.
            posCache.consumptionMap.setAmount(method, if (chosen) BigDecimal.ZERO else method.balance ?: BigDecimal.ZERO)
            viewModel.setSelectedPaymentMethod(null)
        } else {
            // Tapping the method that already pays closes the screen without a result.
            if (chosen) return finish()
            viewModel.setSelectedPaymentMethod(method)
        }
        viewModel.updatePaymentMethodsIfChanged(posCache)
    }

    override fun onDestroy() {
        // Only a finishing instance drops the cache; after a configuration change, the recreated
        // activity finds it under the same key.
        if (isFinishing) caches.remove(intent.getStringExtra(EXTRA_CACHE))
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_CACHE = "pos_cache"
        private val caches = ConcurrentHashMap<String, POSCache>()

        fun createIntent(context: Context, cache: POSCache): Intent {
            val key = UUID.randomUUID().toString()
            caches[key] = cache
            return Intent(context, POSSelectPaymentsActivity::class.java).putExtra(EXTRA_CACHE, key)
        }
    }
}

/**
 * The client's ways to pay [cart] as payment methods (each known by its client payment method id), and what the
 * cart is paid with now, each with its amount.
 */
private fun POSCache.fillFrom(cart: CartV2) {
    // Type ids are positions counted from one: the first client method gets 1, the second gets 2.
    val methods = cart.referenceDetails?.clientPaymentMethods.orEmpty().mapIndexed { index, method -> method.toPaymentMethod(index + 1) }
    setPaymentMethods(ArrayList(methods))
    // Each selected id gets the cart's total for it, or zero when there is none; ids with no
    // matching method are skipped.
    cart.selectedPaymentMethods.forEach { selected ->
        methods.firstOrNull { it.uniqueIdentifier == selected.paymentMethodId }?.let { method ->
            consumptionMap.setAmount(method, BigDecimal.valueOf(cart.getTotalAmountForPaymentMethod(selected.paymentMethodId.orEmpty()) ?: 0.0))
        }
    }
}

/** What the point-of-sale [cart] is paid with now, each with its amount: a card by its id on file, another method by its type. */
private fun POSCache.fillFrom(cart: Cart) {
    // Type id alone picks a method that is not a card; a card must also match the paid method's
    // unique identifier, so two cards of one type stay apart. Payments with no match are ignored.
    cart.payments.forEach { payment ->
        val paid = payment.paymentMethod
        allPaymentMethods.firstOrNull { it.paymentMethodTypeId == paid.paymentMethodTypeId && (!it.isCreditCard || it.uniqueIdentifier == paid.uniqueIdentifier) }
            ?.let { consumptionMap.setAmount(it, payment.consumption.amount ?: BigDecimal.ZERO) }
    }
}

/**
 * The name is the brand (or the type when there is no brand), then the last four when known: brand
 * "X" and last four "4242" give "X 4242".
 */
private fun ClientPaymentMethod.toPaymentMethod(typeId: Int) = PaymentMethod(
    typeId, listOfNotNull(details?.brand ?: type, details?.lastFour).joinToString(" "), type.orEmpty(),
    accountDetail?.balance?.let { BigDecimal.valueOf(it) }, id, details?.lastFour,
)
