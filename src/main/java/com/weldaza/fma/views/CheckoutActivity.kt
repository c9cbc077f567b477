package com.weldaza.fma.views

import alerts.MessageDialogBuilder
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cart.CartErrorReason
import cart.ConfirmationDialogState
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.CustomAlertDialog
import com.weldaza.fma.core.compose.CustomAlertType
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.model.LocationMBOSettings
import com.weldaza.fma.util.KeyboardUtils
import com.weldaza.fma.util.AppDialogs
import com.weldaza.fma.views.checkout.CheckoutScreen
import com.weldaza.fma.views.fragments.dialogs.CodeEntryDialog
import com.weldaza.fma.views.viewmodels.CartViewModel
import com.weldaza.fma.views.viewmodels.CheckoutCartItem
import com.weldaza.fma.views.viewmodels.CheckoutEvent
import com.weldaza.fma.views.viewmodels.CheckoutInitializer
import com.weldaza.fma.views.viewmodels.CheckoutViewModel
import com.lorrenor.consplat.data.enums.CartStatus
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItem
import com.mindbodyonline.android.api.sales.model.pos.packages.CatalogPackage
import com.mindbodyonline.connect.utils.POSPaymentUtils
import credentials.CredentialsManager
import dialogs.AppDialog
import json.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The checkout screen does not actually make any calls or behavior itself, and instead
 * delegates to a [CheckoutViewModel] instance.
 *
 * The Checkout View is responsible for listening to events emitted by the view model
 * and performing the required actions. When confirmations are required
 * from the consumer, that is done through a dialog that maps to an action,
 * handled by the View. At the end of the checkout process, the activity will finish itself
 * with a specified result code depending on the result of the checkout attempt.
 */
class CheckoutActivity : BmaAppCompatActivity() {

    private val viewModel: CheckoutViewModel by viewModel()

    private val changePaymentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result?.resultCode == RESULT_OK) {
            // A successful result without data is ignored, so the view model only sees a real
            // payment change.
            viewModel.onPaymentChanged(result.data ?: return@registerForActivityResult)
        }
    }

    private val customTabLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result?.resultCode == RESULT_OK) {
            // Only an OK result from the custom tab is reported; a cancelled tab leaves the cart
            // waiting for authorization.
            viewModel.onAction(CartViewModel.CustomTabClosed)
        }
    }

    private var promoCodeDialog: CodeEntryDialog? = null
    private val promoCodeDialogTag = "PROMO_CODE_DIALOG_TAG"
    private var giftCardDialog: CodeEntryDialog? = null
    private val giftCardDialogTag = "GIFT_CARD_DIALOG_TAG"
    private val giftCardConfirmationDialogTag = "GIFT_CARD_CONFIRMATION_DIALOG_TAG"
    private var accountCreditDialog: AppDialog<*>? = null
    private val accountCreditConfirmationDialogTag = "ACCOUNT_CREDIT_CONFIRMATION_DIALOG_TAG"
    private var checkoutFailureDialog: AppDialog<*>? = null
    private val checkoutFailureDialogTag = "CHECKOUT_FAILURE_DIALOG_TAG"
    private var bookingFailureDialog: AppDialog<*>? = null
    private val bookingFailureDialogTag = "BOOKING_FAILURE_DIALOG_TAG"
    private var isLoading: Boolean = false

    // region Lifecycle Methods
    @SuppressLint("AutoDispose")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the initializer extra, or when it cannot be read, there is nothing to check out,
        // so the activity finishes at once with the checkout result code.
        if (intent.hasExtra("ARG_INITIALIZER")){
            val credentials = CredentialsManager.getInstance(this).locationSettings
            // The return value is ignored; the call is kept only for whatever it does with the
            // location settings.
            LocationMBOSettings.getLocale(credentials)
            // From API 33 the typed getParcelable overload is used; older releases only have the
            // untyped, deprecated form.
            val initializer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.intent.extras?.getParcelable(
                    "ARG_INITIALIZER",
                    CheckoutInitializer::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                this.intent.extras?.getParcelable<CheckoutInitializer>("ARG_INITIALIZER")
            }
            if (initializer != null) {
                viewModel.initialize(initializer)
            } else {
                finishCheckout()
            }
        } else {
            finishCheckout()
        }

        // Listen to view model events and handle them
        lifecycleScope.launch {
            // Actions are collected from CREATED, so they run even while the activity is stopped,
            // unlike the events collected below.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.activityActions.collect { activityAction ->
                    activityAction(this@CheckoutActivity)
                }
            }
        }


        // Events are only collected while at least STARTED, so dialogs and toasts are not shown
        // while the activity is in the background.
        lifecycleScope.launchWhenStarted {
            viewModel.events
                .collect { action ->
                    when (action) {
                        is CheckoutEvent.Finish -> {
                            // The view model is told checkout finished before the cart result is
                            // set and the activity closes.
                            viewModel.onCheckoutFinished()
                            setCartResult()
                            finish()
                        }

                        is CheckoutEvent.Authorization -> showAuthorizationDialog(action.url)
                        is CheckoutEvent.PaymentError -> handlePaymentError(action)
                        is CheckoutEvent.ToastResource -> showErrorToast(action.messageRes)
                        is CheckoutEvent.RetryPrompt -> showRetryConfirmationDialog()
                        is CheckoutEvent.CustomAlert -> showCustomAlertDialog()
                        is CheckoutEvent.CartError -> handleCartError(action)
                    }
                }
        }

        lifecycleScope.launch {
            // This only mirrors the loaded flag into isLoading; it is collected for the activity's
            // lifetime without a lifecycle state bound.
            viewModel.loadingState.collect {
                isLoading = !it.isLoaded
            }
        }
        setContent {
            AppTheme {
                // The bottom navigation bar inset, in pixels, is converted to dp so the screen
                // content is padded clear of the bar.
                val bottom = WindowInsets.navigationBars.getBottom(LocalDensity.current)
                val paddingValue = with(LocalDensity.current) { bottom.toDp() }

                CheckoutScreen(
                    modifier = Modifier.padding(bottom = paddingValue),
                    viewModel = viewModel,
                    onCancel = {
                        setResult(RESULT_CANCELED, Intent())
                        finish()
                    },
                    onAction = { action ->
                        when (action) {
                            // Retry from the screen takes the same path as confirming the retry
                            // dialog: the cart is refreshed, then payment selection opens.
                            CartViewModel.Retry -> refreshAndNavigateToPayment()
                            is CartViewModel.GiftCardEntered -> showGiftCardDialog(action.code.isBlank().not())
                            is CartViewModel.PromoCodeEntered -> showPromoCodeDialog(action.code.isBlank().not())
                            is CartViewModel.AccountCreditApplied -> if (!action.confirmed) {
                                showAccountCreditDialog(action.accountCreditId)
                            }else{
                                viewModel.onAction(CartViewModel.AccountCreditApplied(action.accountCreditId, true))
                            }
                            is CartViewModel.CheckoutRequested -> if(!viewModel.isGiftCardConfirmed && viewModel.hasGiftCard) {
                                showGiftCardConfirmationDialog()
                            }else{
                                viewModel.onAction(action)
                            }

                            is CartViewModel.ShowAlert -> {

                                CustomAlertDialog().show(
                                    CustomAlertType.Message(
                                        this@CheckoutActivity,
                                        action.alert.title,
                                        action.alert.message ?: ""
                                    ), null
                                )

                            }

                            else -> viewModel.onAction(action)
                        }
                    }
                )
            }
        }
    }

    /**
     * Asks the consumer to authorize the purchase on an external web page. Confirming opens
     * the page in a custom tab; cancelling finishes checkout.
     */
    private fun showAuthorizationDialog(authorizationUrl: String) {

        MessageDialogBuilder(this)
            .setMessage(R.string.shopping_cart_authorizationUrlBody)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                launchCustomTab(authorizationUrl)
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> finishCheckout() }
            .show()
    }

    /**
     * Opens the given authorization page in [SCACustomTabActivity].
     */
    private fun launchCustomTab(url: String) {
        customTabLauncher.launch(SCACustomTabActivity.newIntent(this, url))
    }

    /**
     * Displays the dialog on top of the activity for adding, updating, or removing a promo code.
     * This uses the code entry dialog for this purpose. If a non-blank promo code is
     * entered in the dialog, it is sent to the view model; the dialog is then reset and dismissed.
     */
    private fun showPromoCodeDialog(isApplied: Boolean) {

        // An existing dialog found by tag, for example after recreation, is reused so that only
        // one promo dialog is ever attached.
        promoCodeDialog = supportFragmentManager.findFragmentByTag(promoCodeDialogTag) as CodeEntryDialog?
            ?: CodeEntryDialog()
                .withTitle(R.string.enter_promo_code_title)
                .withMessage(R.string.session_business_promo_code_required)
                .withInputType(InputType.TYPE_CLASS_TEXT)
                .withHint(R.string.hint_promo_code)
                .withPositiveText(R.string.general_apply)
                .withTag(promoCodeDialogTag)
                .apply {
                    // Blank input is not sent; the code is cleared in either case so that
                    // reopening the dialog starts empty.
                    this.onPositiveClick { virtualDialog, view ->
                        KeyboardUtils.hideKeyboard(view.context, view)

                        (virtualDialog as? CodeEntryDialog)?.code?.also { code ->
                            if (code.isNotBlank()) {
                                viewModel.onAction(
                                    CartViewModel.PromoCodeEntered(code)
                                )
                            }
                            (virtualDialog as CodeEntryDialog).code = null
                        }
                        virtualDialog.dismiss()
                    }
                }

        promoCodeDialog?.showDialog(supportFragmentManager)
    }

    /**
     * Displays the dialog on top of the activity for adding a gift card.
     * This uses the code entry dialog for this purpose. If a non-blank gift card code is
     * entered in the dialog, it is sent to the view model; the dialog is then reset and dismissed.
     */
    private fun showGiftCardDialog(isApplied: Boolean) {

        // An existing gift card dialog found by tag is reused instead of building a second one.
        giftCardDialog = supportFragmentManager.findFragmentByTag(giftCardDialogTag) as CodeEntryDialog?
            ?: CodeEntryDialog()
                .withTitle(R.string.enter_gift_card_title)
                .withMessage(R.string.enter_gift_card_message)
                .withHint(R.string.enter_gift_card_hint)
                .withPositiveText(R.string.general_apply)
                .withInputType(InputType.TYPE_CLASS_TEXT)
                .withTag(giftCardDialogTag)
                .apply {
                    // Only a non-blank code reaches the view model; the stored code is reset on
                    // every apply.
                    this.onPositiveClick { virtualDialog, view ->
                        KeyboardUtils.hideKeyboard(view.context, view)

                        (virtualDialog as? CodeEntryDialog)?.code?.also { code ->
                            if (code.isNotBlank()) {
                                viewModel.onAction(
                                    CartViewModel.GiftCardEntered(code)
                                )
                            }
                            (virtualDialog as CodeEntryDialog).code = null
                        }
                        virtualDialog.dismiss()
                    }
                }

        giftCardDialog?.showDialog(supportFragmentManager)
    }

    /**
     * Displays the dialog on the top of the activity to confirm a gift card application
     */
    private fun showGiftCardConfirmationDialog() {
        AppDialogs
            .createConfirmationDialog(
                supportFragmentManager,
                giftCardConfirmationDialogTag,
                R.string.change_purchase_title_gift_card
            ) { dialog, _ ->
                dialog.dismiss()
                // Confirming re-sends the checkout request directly to the view model, bypassing
                // the gift card check in the screen's action handler.
                viewModel.onAction(CartViewModel.CheckoutRequested)
            }
            .showDialog(supportFragmentManager)
    }


    /**
     * Displays a confirmation dialog that payment needs to change since the selected payment
     * method could not be properly executed. Once confirmed, the cart is refreshed and the
     * payment selection is opened.
     */
    private fun showRetryConfirmationDialog() {
        MessageDialogBuilder(this)
            .setTitle(R.string.sale_failed)
            .setMessage(R.string.sale_failed_update_check)
            .setPositiveButton(R.string.ok) { dialog, _ ->

                refreshAndNavigateToPayment()
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog?.dismiss()
            }
            .show()
    }

    private fun showErrorToast(@StringRes errorStringId: Int) {
        Toast.makeText(this, errorStringId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Refreshes the cart and navigates to the payment selection
     * so the user may select a new payment type to avoid the same failure as last time.
     */
    private fun refreshAndNavigateToPayment() {
        viewModel.refreshCart()
        navigateToChangePayment()
    }

    /**
     * Launches the payment change screen with the intent provided by the view model so that
     * the user may select an alternative payment method to use.
     */
    private fun navigateToChangePayment() {
        // getChangePaymentIntent is called off the main thread on IO, and the launcher is then
        // started on the main thread; the scope is tied to the activity lifecycle, so it is
        // cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            val intent = withContext(Dispatchers.IO) {
                viewModel.getChangePaymentIntent(this@CheckoutActivity)
            }
            changePaymentLauncher.launch(intent)
        }
    }

    /**
     * Sets the checkout result code and finishes this activity.
     */
    private fun finishCheckout() {
        // 667 is the result code for a checkout that ended without going back to the cart; the
        // caller has to tell it apart from 555 and RESULT_CANCELED.
        setResult(667)
        finish()
    }


    /**
     * Sets the result that sends the user back to the cart, together with the product name
     * and the user's first name.
     */
    private fun setCartResult() {
        val resultData = Intent().also { bundle ->
            bundle.putExtra(
                "ShoppingCart.ARG_PRODUCT_NAME",
                viewModel.productName
            )
            bundle.putExtra("ShoppingCart.ARG_USER_FIRST_NAME", viewModel.userFirstName)

        }
        // 555 tells the caller to return to the cart, with the product name and the user's first
        // name as extras.
        setResult(555, resultData)
    }

    /**
     * Shows a dialog to confirm the application of an account credit
     */
    private fun showAccountCreditDialog(accountCreditId: String) {

        accountCreditDialog = supportFragmentManager.findFragmentByTag(accountCreditConfirmationDialogTag) as AppDialog<*>?
            ?: AppDialogs
                .createConfirmationDialog(
                    supportFragmentManager,
                    accountCreditConfirmationDialogTag,
                    R.string.change_purchase_title_account_credit
                ) { dialog, _ ->
                    dialog.dismiss()
                    // The dialog sends the credit back confirmed (true) directly to the view
                    // model.
                    viewModel.onAction(
                        CartViewModel.AccountCreditApplied(accountCreditId, true)
                    )
                }
        accountCreditDialog?.showDialog(supportFragmentManager)
    }

    /**
     * Displays the specified cart error. A booking failure shows the booking failure dialog;
     * any other error shows the checkout failure dialog, which finalizes the cart and
     * finishes checkout when it is closed.
     */
    private fun handleCartError(errorEvent: CheckoutEvent.CartError) {
        val errorUiModel = errorEvent.errorModel.state
        val cartError = (errorUiModel as? ConfirmationDialogState.CartError)?.reason
        // Only a Status reason with BOOKING_FAILED counts as a booking failure; any other state or
        // reason falls through to the checkout failure dialog.
        val isBookingFailed = (cartError as? CartErrorReason.Status)?.status == CartStatus.BOOKING_FAILED
        when {
            isBookingFailed -> {
                showBookingFailureDialog()
            }

            else -> {
                // Cart errors other than booking failures are treated as having changed the cart,
                // so closing the dialog finalizes it and leaves checkout.
                val toCartOnDismiss = true
                showCartFailureDialog(toCartOnDismiss)
            }
        }
    }

    /**
     * Displays the transaction error that occurred during an attempt to checkout.
     * A payment error is shown as a toast when a message for it is known, otherwise
     * the generic checkout failure dialog is shown. A checkout error shows the checkout
     * error dialog.
     */
    private fun handlePaymentError(errorEvent: CheckoutEvent.PaymentError) {
        val errorUiModel = errorEvent.errorModel.state
        val isPaymentError = errorUiModel is ConfirmationDialogState.Error
        val checkoutError = errorUiModel is ConfirmationDialogState.Checkout

        when {
            isPaymentError -> {
                // An available alternative payment takes priority over the exception's own
                // message; the message comes from the exception only when there is no alternative.
                val errorResId = if ((errorUiModel as? ConfirmationDialogState.Error)?.alternativePayment != null) {
                    R.string.payment_failed_use_alternative
                } else {
                    (errorUiModel as ConfirmationDialogState.Error).exception
                        ?.let { POSPaymentUtils.getErrorMessageRes(it) }
                }
                val errorMsg = errorResId?.let { getString(it) }
                // A toast is shown when there is a message for the error; when there is neither an
                // alternative payment nor a mapped message, the generic failure dialog is shown
                // instead.
                if (errorMsg != null) {
                    Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
                } else {
                    showCartFailureDialog()
                }
            }

            // Any state that is neither Error nor Checkout also shows the generic failure dialog,
            // which leaves the cart open.
            checkoutError -> showCheckoutErrorDialog()
            else -> {
                showCartFailureDialog()
            }
        }
    }

    /**
     * Shows an error dialog indicating that the checkout attempt failed. If the error has
     * unrecoverable impacts to the state of the active cart, [toCartOnDismiss] finalizes
     * the cart and finishes checkout when the dialog is closed.
     */
    private fun showCartFailureDialog(toCartOnDismiss: Boolean = false) {

        checkoutFailureDialog = supportFragmentManager.findFragmentByTag(checkoutFailureDialogTag) as AppDialog<*>?
            ?: AppDialogs
                .createAlertDialog(
                    supportFragmentManager,
                    checkoutFailureDialogTag,
                    R.string.checkout_fail_title,
                    if (toCartOnDismiss) {
                        R.string.checkout_fail_body
                    } else {
                        R.string.checkout_fail_body_generic
                    },
                    if (toCartOnDismiss) {
                        // The dismiss listener and the button callback both finalize the cart and
                        // finish; either way of closing the dialog (button, back, outside tap)
                        // ends checkout with the same result.
                        DialogInterface.OnDismissListener {
                            viewModel.finalizeCart()
                            finishCheckout()
                        }
                    } else {
                        null
                    }
                ) { dialog, _ ->
                    if (toCartOnDismiss) {
                        // The button path finalizes here too, before dismiss, so the outcome does
                        // not depend on whether the dismiss listener fires after this callback.
                        viewModel.finalizeCart()
                        finishCheckout()
                    }
                    dialog.dismiss()

                }
        // The tag lookup reuses an existing fragment, for example after recreation; showing it
        // only when not added yet avoids adding the same dialog twice (a dialog added but not yet
        // on screen is not visible).
        if (checkoutFailureDialog?.isAdded != true) {
            checkoutFailureDialog?.showDialog(supportFragmentManager)
        }
    }

    /**
     * Shows a dialog noting that the booking failed at the end of checkout. Closing it
     * finalizes the cart and finishes checkout.
     */
    private fun showBookingFailureDialog(
    ) {

        // The booking dialog always ends checkout, whether it is dismissed or confirmed.
        bookingFailureDialog = supportFragmentManager.findFragmentByTag(bookingFailureDialogTag) as AppDialog<*>?
            ?: AppDialogs
                .createAlertDialog(
                    supportFragmentManager,
                    bookingFailureDialogTag,
                    R.string.booking_fail_title,
                    R.string.booking_fail_body,
                    DialogInterface.OnDismissListener {
                        viewModel.finalizeCart()
                        finishCheckout()
                    }
                ) { dialog, _ ->
                    viewModel.finalizeCart()
                    finishCheckout()
                    dialog.dismiss()
                }
        val isVisible = bookingFailureDialog?.isVisible == true
        if (isVisible.not()) {
            bookingFailureDialog?.showDialog(supportFragmentManager)
        }
    }

    private fun showCustomAlertDialog() {
        CustomAlertDialog().show(
            CustomAlertType.Default(this)

        )
    }

    /**
     * Shows a dialog noting that the checkout attempt failed; confirming it finishes checkout.
     */
    private fun showCheckoutErrorDialog() {

        // This shares the tag and the field with the cart failure dialog, so if a cart failure
        // dialog already exists under that tag, it is reused in place of this error dialog.
        checkoutFailureDialog = supportFragmentManager.findFragmentByTag(checkoutFailureDialogTag) as AppDialog<*>?
            ?: AppDialogs
                .createAlertDialog(
                    supportFragmentManager,
                    checkoutFailureDialogTag,
                    R.string.checkout_error_title,
                    R.string.checkout_error_body,
                    null
                ) { dialog, _ ->
                    dialog.dismiss()
                    finishCheckout()
                }
        if (checkoutFailureDialog?.isAdded != true) {
            checkoutFailureDialog?.showDialog(supportFragmentManager)
        }

    }

    companion object {

        /**
         * Returns an instance of intent that can be started for [CheckoutActivity].
         * @param context Provides a context for the caller to keep track of their activity.
         * @param values - The checkout values that have been set for this transaction
         */
        fun newIntent(
            context: Context,
            values: CheckoutCartItem
        ): Intent {
            // Both factories store the initializer under the same key that onCreate reads.
            return Intent(context, CheckoutActivity::class.java).apply {
                putExtra(
                    "ARG_INITIALIZER",
                    CheckoutInitializer.FromValues(values)
                )
            }
        }

        /**
         * Returns an instance of intent that can be started for [CheckoutActivity].
         * @param context Provides a context for the caller to keep track of their activity.
         * @param catalogItem - The catalog item that the consumer is attempting to check out
         * @param values - The checkout values that have been set for this transaction
         */
        fun newIntentWithCatalogItem(
            context: Context,
            catalogItem: CatalogItem,
            values: CheckoutCartItem
        ): Intent {
            return Intent(context, CheckoutActivity::class.java).apply {
                putExtra(
                    "ARG_INITIALIZER",
                    CheckoutInitializer.FromCatalogItem(
                        json = JsonUtils.toJson(catalogItem),
                        values = values
                    )
                )
            }
        }

        /** As [newIntentWithCatalogItem], for a package (e.g. an auto-pay contract) the consumer is buying. */
        fun newIntentWithCatalogPackage(context: Context, catalogPackage: CatalogPackage, values: CheckoutCartItem): Intent =
            Intent(context, CheckoutActivity::class.java)
                .putExtra("ARG_INITIALIZER", CheckoutInitializer.FromCatalogPackage(JsonUtils.toJson(catalogPackage), values))
    }

}
