package checkoutdata

import android.net.Uri

/** What the checkout screen shows, one model per part of the screen. */
sealed class CartUiModels {
    /** A payment option (promo code, gift card, account credit) that can be switched off while the cart is busy. */
    sealed class CartUiModelItem : CartUiModels() {
        abstract val isEnabled: Boolean
    }

    /** The promo code: [code] when one is applied, with the [amount] it takes off. */
    data class CartDiscountUi(val code: String? = null, val amount: String? = null, override val isEnabled: Boolean = true) : CartUiModelItem()

    /** The gift card: [errorToDisplay] is the amount text shown beside it, [isRefreshing] when one is applied. */
    data class CartPaymentDetailsUi(
        val errorToDisplay: String? = null,
        val isRefreshing: Boolean = false,
        override val isEnabled: Boolean = true,
    ) : CartUiModelItem()

    /** The account credit: [valueToDisplay] is the account's id, [errorToDisplay] the amount text, [isRefreshing] when applied. */
    data class CartPaymentMethodUi(
        val valueToDisplay: String? = null,
        val errorToDisplay: String? = null,
        val isRefreshing: Boolean = false,
        override val isEnabled: Boolean = true,
    ) : CartUiModelItem()

    /** The payment method on the cart ([paymentLabel], e.g. "Visa 4242"), and whether a card can be changed. */
    data class CheckoutHeaderDetails(
        val isRefreshCartEnabled: Boolean = false,
        val isRefreshGcEnabled: Boolean = false,
        val paymentLabel: String? = null,
    ) : CartUiModels()

    data class CartTotalsUi(
        val subtotal: String? = null,
        val tax: String? = null,
        val discount: String? = null,
        val credits: String? = null,
        val giftCards: String? = null,
        val fees: String? = null,
        val total: String? = null,
    ) : CartUiModels()

    data class LineItem(val name: String, val price: String)
    data class CartLineItemsUi(val items: List<LineItem> = emptyList()) : CartUiModels()

    data class CheckoutProfileInfo(val profilePicUrl: Uri? = null, val firstName: String? = null, val lastName: String? = null) : CartUiModels()

    sealed class CartSummaryUi : CartUiModels() {
        class Default : CartSummaryUi()
        data class Error(val code: Int, val message: String?) : CartSummaryUi()
    }

    /** The order's header: where, with whom and when. */
    data class CartSummaryDetailsUi(
        val location: CheckoutLocation,
        val staff: String,
        val name: String,
        val date: String,
        val time: String,
    ) : CartUiModels()

    sealed class CheckoutLocation {
        object None : CheckoutLocation()
        data class Named(val name: String, val address: String?) : CheckoutLocation()
    }
}
