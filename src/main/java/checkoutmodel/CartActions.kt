/*
 * Declares the requests the checkout sends to a cart and the results it gets back, with one sealed
 * type per kind of change so a handler can match them exhaustively. Ids are the cart's string ids,
 * and point-of-sale requests also name the business and the cart. CartInitialization works out the
 * business a new cart belongs to from whichever initial values it was given. PromoResult reports
 * how a promo or gift card request ended.
 */
package checkoutmodel

import com.mindbodyonline.android.api.sales.model.payments.CartPaymentItem
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import java.math.BigDecimal

/** Requests that take something off a cart, or reset it. */
sealed class CartAction {
    /** [paymentMethodId] is the selection's id on the cart. */
    data class RemovePaymentMethod(val paymentMethodId: String) : CartAction()
    /**
     * An object with no data, so every use is the same single instance.
     */
    object RemoveGiftCards : CartAction()
    object Reset : CartAction()

    /** Pays with the client's account [id]. */
    data class SelectAccount(val id: String) : CartAction()
}

/** Changes a payment already on a point-of-sale cart (its amount). */
sealed class PaymentAction {
    /**
     * Carries the whole payment item with its new amount, along with the business and cart it
     * belongs to.
     */
    data class Update(val businessId: String, val cartId: String, val payment: CartPaymentItem) : PaymentAction()
}

/** Requests that put a promo code or a payment on a cart. */
sealed class PromoAction {
    /** Applies the promo [code]. */
    data class Add(val code: String) : PromoAction()

    /** Takes the payment selected for client payment method [id] off the cart. */
    data class Remove(val id: String) : PromoAction()
    /**
     * Applies a gift card known only by its [code].
     */
    data class AddGiftCard(val code: String) : PromoAction()

    /** Pays with the cart's payment method [paymentMethodId] (a standard id on the cart service). */
    data class AddPaymentMethod(val paymentMethodId: String) : PromoAction()

    /** Pays with a client payment method known by its client id; the cart looks up its standard id. */
    data class ConsPlatPaymentMethod(val clientPaymentMethodId: String) : PromoAction()

    /** Pays on a point-of-sale cart with method type [paymentMethodId] and, for a card, the card on file. */
    data class ConnectPaymentMethod(val paymentMethodId: String, val clientPaymentMethodId: String?) : PromoAction()

    /** Pays with a method of the site's payment configuration. */
    data class Method(val paymentMethod: PaymentMethod) : PromoAction()
}

sealed class RemoveDiscountAction {
    /**
     * Removes the discount of the promo [code].
     */
    data class Discount(val code: String) : RemoveDiscountAction()
}

sealed class DeleteCartAction {
    data class Delete(val deleteFromServer: Boolean) : DeleteCartAction()
}

sealed class CheckoutRequestType {
    data class Checkout(val paymentToken: String) : CheckoutRequestType()
}

/** A new appointment time, staff, check-in tokens or notes for the line [cartItemId]. */
data class AppointmentItemDetails(
    val cartItemId: String,
    val serviceId: String,
    val staffId: String,
    val startDateTime: String,
    val checkInMethods: List<String>? = null,
    val notes: String? = null,
)

/**
 * Lines to add to the cart or change on it, sent one at a time or batched through
 * AddMultipleItemValues.Items.
 */
sealed class AddItemRequestType {
    /** Adds pricing option [itemId]; with [serviceCartItemId] the service line is then booked with it. */
    data class Add(val itemId: String, val serviceCartItemId: String? = null, val quantity: Int = 1) : AddItemRequestType()
    /**
     * Changes an appointment already on the cart, with the same details that
     * UpdateItemRequestType.Update carries.
     */
    data class UpdateAppointment(val details: AppointmentItemDetails) : AddItemRequestType()
}

sealed class AddMultipleItemValues {
    /**
     * [items] may be null as well as empty.
     */
    data class Items(val items: List<AddItemRequestType>?) : AddMultipleItemValues()
}

sealed class UpdateItemRequestType {
    data class Update(val details: AppointmentItemDetails) : UpdateItemRequestType()
}

sealed class RemoveItemRequestType {
    /**
     * Removes the single line [cartItemId].
     */
    data class Remove(val cartItemId: String) : RemoveItemRequestType()
}

/** Removing every pricing option needs the user's confirmation. */
sealed class RemoveAllItemsRequestType {
    /**
     * Carries no data, because the request is only made once the user has confirmed.
     */
    object Confirmed : RemoveAllItemsRequestType()
}

/**
 * Pairs a service line with the pricing-option line that pays for it; both are cart line ids.
 */
data class BookWithRequest(val serviceCartItemId: String, val pricingOptionCartItemId: String)

/** Which cart to read: the current one, or a client's cart at a site. */
sealed class LastVisitDetails {
    object Default : LastVisitDetails()
    data class ForService(val siteId: Int, val userId: String) : LastVisitDetails()
}

/** Changes to a whole cart. */
sealed class CartUpdateValues {
    /**
     * Carries no data; it asks for the whole cart again.
     */
    object Refresh : CartUpdateValues()
}

/** The payments a cart should end up with. */
sealed class PaymentMethodValues {
    /** Cart service: at most one method that is not the account. */
    data class Multiple(val paymentMethods: List<PaymentMethod>) : PaymentMethodValues()

    /** Point-of-sale cart [cartId] at [businessId]: each method with the amount it takes. */
    data class Replace(val amounts: Map<PaymentMethod, BigDecimal>, val businessId: String, val cartId: String) : PaymentMethodValues()
}

/**
 * Wraps the values a cart starts from, so one request type covers every kind of initial cart.
 */
sealed class CartInitialization {
    /**
     * The getter is an exhaustive when over CartInitValues, so a new kind fails to compile until
     * its business is given here. Each kind reads a different field: a converted site id, a
     * class's own site id, a point-of-sale site id turned into text, or an appointment's location
     * id. For example, PointOfSale with siteId 12 gives "12".
     */
    data class Initialize(val values: CartInitValues) : CartInitialization() {
        /** The business (site) whose ids the cart's values are. */
        val businessId: String
            get() = when (values) {
                is CartInitValues.ConvertedValues -> values.siteId
                is CartInitValues.ClassEntity -> values.classEntity.classInstance.siteId
                is CartInitValues.PointOfSale -> values.siteId.toString()
                is CartInitValues.AppointmentValues -> values.locationId
            }
    }
}

/**
 * Carries only the promo code, with nothing else to identify the request.
 */
sealed class PromoRequest {
    /** Asks the cart again for the promo code [code] it holds. */
    data class UserId(val code: String) : PromoRequest()
}

sealed class CartCommand {
    /**
     * A plain class, so each Refresh is a distinct instance and two never compare equal, unlike
     * the object actions above.
     */
    class Refresh : CartCommand()
}

sealed class CartEvent {
    /** Logs the cart under [tag]. */
    data class Log(val tag: String) : CartEvent()
}

/** A gift card to look up: its [code] at [siteId]. */
data class ConfirmationResult(val siteId: Int, val code: String)

/**
 * Success carries nothing, GiftCard carries the payment method found for the card, and Failure
 * keeps a message that may be null.
 */
sealed class PromoResult {
    object Success : PromoResult()
    data class GiftCard(val paymentMethod: PaymentMethod) : PromoResult()
    data class Failure(val message: String?) : PromoResult()
}
