package checkoutviewdata

import com.lorrenor.consplat.data.CartV2

/** The payment the header shows: the one selected on [cart]. */
sealed class SelectedPayment {
    data class ConsplatCart(val cart: CartV2) : SelectedPayment()
}
