/*
 * Defines every model the checkout screen renders, all under one sealed root so a screen can route
 * any of them by type. Payment options that can be switched off while the cart works derive from
 * CartUiModelItem and share isEnabled. The discount, gift card and promo models also keep a
 * mutable applied flag outside their constructors. Totals and line items carry text that is
 * already formatted, so formatting is done by the mappers that build them.
 */
package checkoutdata

import android.net.Uri
import androidx.compose.ui.text.TextLinkStyles

/** What the checkout screen shows, one model per part of the screen (also what the cart summaries map to). */
sealed class CartUiModels {
    /** A payment option (promo code, gift card, account credit) that can be switched off while the cart is busy. */
    sealed class CartUiModelItem : CartUiModels() {
        /**
         * Each option overrides this with a default of true, so it is false only when a model is
         * built that way.
         */
        abstract val isEnabled: Boolean
    }

    /**
     * The promo code ([code], the [amount] it takes off) or, from the cart summary, the account: its payment method
     * [balancePaymentMethodId], [amount] and [isDiscountVariation] when none of it is applied.
     */
    data class CartDiscountUi(
        val code: String? = null,
        val amount: String? = null,
        override val isEnabled: Boolean = true,
        val balancePaymentMethodId: String? = null,
        val isDiscountVariation: Boolean = false,
    ) : CartUiModelItem() {
        /**
         * Declared in the body, so it is left out of equals, hashCode, copy and toString. Two
         * models that differ only here compare equal, and a copy starts again at false.
         */
        var applied: Boolean = false
    }

    /** The gift card: [errorToDisplay] is the amount text; [isRefreshing] while it only offers what a card could pay (none applied). */
    data class CartPaymentDetailsUi(
        val errorToDisplay: String? = null,
        val isRefreshing: Boolean = false,
        override val isEnabled: Boolean = true,
        val cardNumber: String? = null,
        val isDiscountVariation: Boolean = false,
    ) : CartUiModelItem() {
        /**
         * Like the discount's flag, it is outside the data class's equality and is reset to false
         * on copy.
         */
        var applied: Boolean = false
    }

    /**
     * A payment: the account credit on the screen ([valueToDisplay] its id, [errorToDisplay] the amount text,
     * [isRefreshing] while it only offers the balance, not applied), or a card or method ([paymentMethodId], [icon], [paymentMethodLabel], [finalFour]).
     */
    data class CartPaymentMethodUi(
        val valueToDisplay: String? = null,
        val errorToDisplay: String? = null,
        val isRefreshing: Boolean = false,
        override val isEnabled: Boolean = true,
        val paymentMethodId: String? = null,
        val icon: Int? = null,
        val paymentMethodLabel: String? = null,
        val finalFour: String? = null,
        val isPaymentApplied: Boolean = false,
        val showPaymentCta: Boolean = false,
        val requiresClearing: Boolean = false,
        val isLoading: Boolean = true,
    ) : CartUiModelItem()

    /** The order's header, and the payment method on the cart ([paymentLabel], e.g. "Visa 4242") with whether it can change. */
    data class CheckoutHeaderDetails(
        val checkoutLocation: CheckoutLocation = CheckoutLocation.None,
        val date: String = "",
        val time: String = "",
        val location: String? = null,
        val studio: String = "",
        val isRefreshCartEnabled: Boolean = false,
        val isRefreshGcEnabled: Boolean = false,
        val paymentLabel: String? = null,
    ) : CartUiModels()

    /**
     * Every amount is display text that defaults to null; [serviceFees] lists each fee on its own
     * line.
     */
    data class CartTotalsUi(
        val subtotal: String? = null,
        val tax: String? = null,
        val discount: String? = null,
        val credits: String? = null,
        val giftCards: String? = null,
        val fees: String? = null,
        val total: String? = null,
        val accountBalance: String? = null,
        val taxIncluded: Boolean = false,
        val serviceFees: List<ServiceFeeUi> = emptyList(),
    ) : CartUiModels() {
        /**
         * [amountText] is already formatted, and [taxed] marks a fee that tax applies to.
         */
        data class ServiceFeeUi(val name: String, val description: String?, val amountText: String, val taxed: Boolean)
    }

    /**
     * Defaults to no lines at all.
     */
    data class CartLineItemsUi(val items: List<CartLineItemUi> = emptyList()) : CartUiModels() {
        /** One line: its [name], cart line [id], a [description] under it, and the [price] text. */
        data class CartLineItemUi(
            val name: String,
            val id: String = "",
            val description: String? = null,
            val quantity: Int = 1,
            val price: String,
            val hideSubText: Boolean = false,
        )
    }

    /**
     * Every field may be null; [fullName] is kept apart from the first and last names, so the
     * caller chooses which to show.
     */
    data class CheckoutProfileInfo(
        val profilePicUrl: Uri? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        val fullName: String? = null,
    ) : CartUiModels()

    /** The promo code as the cart summary shows it; [discountAmountZero] when no discount item is on the cart. */
    data class CheckoutPromoCode(
        val id: String? = null,
        val couponCode: String = "",
        val discountAmount: String? = null,
        val discountAmountZero: Boolean = true,
    ) : CartUiModels() {
        /**
         * Like the other applied flags, it is outside equality and is reset to false on copy.
         */
        var applied: Boolean = false
    }

    /** The message under the order. */
    sealed class CartSummaryUi : CartUiModels() {
        /**
         * A plain class, not a data class or object, so each instance is distinct and two Defaults
         * never compare equal.
         */
        class Default : CartSummaryUi()
        /**
         * [message] may be null, leaving only the [code].
         */
        data class Error(val code: Int, val message: String?) : CartSummaryUi()
        /**
         * Every field is optional, so a message can be a resource shown with or without an
         * appearance or link style.
         */
        data class CartMessageUi(
            val messageResId: Int? = null,
            val appearanceResId: Int? = null,
            val textLinkStyles: TextLinkStyles? = null,
        ) : CartSummaryUi()

        /** A message with a link: [buttonTextId] opens a dialog titled [dialogTitleId]. */
        data class CartPromoMessageUi(
            val messageResId: Int,
            val buttonTextId: Int? = null,
            val dialogTitleId: Int? = null,
            val featureName: Int? = null,
            val profileIconResId: Int? = null,
        ) : CartSummaryUi()
    }

    /**
     * Enabled unless it is built with false.
     */
    data class CheckoutCta(val enabled: Boolean = true) : CartUiModels()
    /**
     * Not required unless it is built with true.
     */
    data class CheckoutContract(val required: Boolean = false) : CartUiModels()

    /** A point-of-sale cart's id. */
    data class CartDetailsUi(val cartId: String?) : CartUiModels()

    /** The order's header: where, with whom and when. */
    data class CartSummaryDetailsUi(
        val location: CheckoutLocation,
        val staff: String,
        val name: String,
        val date: String,
        val time: String,
    ) : CartUiModels()

    /**
     * None shows no location, Studio shows the studio without a name, and Named shows a name with
     * an optional address; summaryDetailsOf builds only None or Named, with no address.
     */
    sealed class CheckoutLocation {
        object None : CheckoutLocation()
        object Studio : CheckoutLocation()
        data class Named(val name: String, val address: String?) : CheckoutLocation()
    }
}
