package checkoutdata

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.enums.CartStatus
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItem
import com.mindbodyonline.android.api.sales.model.pos.packages.CatalogPackage

/** A cart as the checkout screen sees it. */
sealed class CartResponseType {
    /** A loaded cart. */
    sealed class CartResponseTypeBase : CartResponseType()
    data class CartWithDiscount(val cart: CartV2) : CartResponseTypeBase()
    /** A point-of-sale cart, from the other cart service. */
    data class ConnectCartResponse(val cart: com.mindbodyonline.android.api.sales.model.pos.cart.Cart) : CartResponseTypeBase()
    data class Error(val failure: CartFailure) : CartResponseType()

    /** The cart was checked out and is gone. */
    object Loading : CartResponseType()
    data class Empty(val message: String? = null) : CartResponseType()
}

sealed class CartFailure {
    data class Reason(val error: CartError) : CartFailure()
    object Other : CartFailure()
}

/** [ErrorKey.key] is the server's error code; a [Status] is a checkout that ended in [status]. */
sealed class CartError {
    data class Key(val errorType: ErrorKey) : CartError()
    data class Status(val status: CartStatus?, val message: String?) : CartError()
}

data class ErrorKey(val key: String)

/** What a checkout's cart is made from. */
sealed class CartRequest {
    data class ConsPlat(val merchantId: Int, val locationId: Int, val clientId: String?, val catalogItem: CatalogItem?) : CartRequest()
    data class Connect(val merchantId: Int, val clientId: String?, val catalogItem: CatalogItem?, val catalogPackage: CatalogPackage?) : CartRequest()
}

/** The cart service a checkout uses, with the ids it is bound to. */
sealed class CartContext {
    data class ConsPlat(val siteId: Int, val locationId: Int) : CartContext()
    data class Connect(val siteId: Int, val userId: String) : CartContext()
}

sealed class CartActions {
    data class ConsPlat(val couponCode: String) : CartActions()
    data class Connect(val merchantId: Int, val clientId: String?, val couponCode: String) : CartActions()
}

sealed class CartLoadState {
    /** The item can't be bought through the cart. */
    object Unavailable : CartLoadState()
}

object CartResponseExtractor {
    fun consplatCart(response: CartResponseType?): CartV2? = (response as? CartResponseType.CartWithDiscount)?.cart
}

/** The outcome of looking up a payment (e.g. a gift card by its code). */
sealed class TransactionResult {
    data class Success(val paymentMethod: com.mindbodyonline.android.api.sales.model.payments.PaymentMethod) : TransactionResult()
    data class Failure(val message: String?) : TransactionResult()
}
