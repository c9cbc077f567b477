/*
 * Holds checkout data types for both cart services. Each sealed request type has a ConsPlat case
 * keyed by merchant or site and location, and a Connect case keyed by merchant or site and client.
 * A failure is either a reason (a server error key or the status an ended checkout reports) or an
 * unexplained other. A payment lookup ends in a payment method or a message.
 */
package checkoutdata

import com.lorrenor.consplat.data.enums.CartStatus
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItem
import com.mindbodyonline.android.api.sales.model.pos.packages.CatalogPackage

/**
 * Other is for failures with nothing to show; checkoutmodel.CartResponseType maps a network error
 * to it.
 */
sealed class CartFailure {
    data class Reason(val error: CartError) : CartFailure()
    object Other : CartFailure()
}

/** [ErrorKey.key] is the server's error code; a [Status] is a checkout that ended in [status]. */
sealed class CartError {
    data class Key(val errorType: ErrorKey) : CartError()
    data class Status(val status: CartStatus?, val message: String?) : CartError()
}

/**
 * The key is empty when the server sent no error code, because checkoutmodel.CartResponseType
 * turns a missing code into an empty string.
 */
data class ErrorKey(val key: String)

/** What a checkout's cart is made from. */
sealed class CartRequest {
    data class ConsPlat(val merchantId: Int, val locationId: Int, val clientId: String?, val catalogItem: CatalogItem?, val catalogPackage: CatalogPackage? = null) : CartRequest()
    /**
     * Unlike ConsPlat it has no location id, and it may carry an appointment type id.
     */
    data class Connect(val merchantId: Int, val clientId: String?, val catalogItem: CatalogItem?, val catalogPackage: CatalogPackage?, val sessionTypeId: Long? = null) : CartRequest()
}

/** The cart service a checkout uses, with the ids it is bound to. */
sealed class CartContext {
    data class ConsPlat(val siteId: Int, val locationId: Int) : CartContext()
    /**
     * A Connect cart is bound to a client [userId], whereas a ConsPlat cart is bound to a
     * location.
     */
    data class Connect(val siteId: Int, val userId: String) : CartContext()
}

/**
 * A coupon to apply; a Connect cart also needs the merchant and the client.
 */
sealed class CartActions {
    data class ConsPlat(val couponCode: String) : CartActions()
    data class Connect(val merchantId: Int, val clientId: String?, val couponCode: String) : CartActions()
}

sealed class CartLoadState {
    /** The item can't be bought through the cart. */
    object Unavailable : CartLoadState()
}

/** The outcome of looking up a payment (e.g. a gift card by its code). */
sealed class TransactionResult {
    data class Success(val paymentMethod: com.mindbodyonline.android.api.sales.model.payments.PaymentMethod) : TransactionResult()
    /**
     * [message] may be null when the lookup failed without text.
     */
    data class Failure(val message: String?) : TransactionResult()
}
