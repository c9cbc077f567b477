package checkoutmodel

/** Requests the cart services take. */
sealed class CartAction {
    /** [paymentMethodId] is the selection's id on the cart. */
    data class RemovePaymentMethod(val paymentMethodId: String) : CartAction()
    object RemoveGiftCards : CartAction()
}

sealed class PaymentAction {
    data class AddGiftCard(val code: String) : PaymentAction()
    data class AddPaymentMethod(val paymentMethodId: String) : PaymentAction()
}

sealed class PromoAction {
    data class Add(val code: String) : PromoAction()
}

sealed class RemoveDiscountAction {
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

sealed class AddItemRequestType {
    /** Adds pricing option [itemId]; with [serviceCartItemId] the service line is then booked with it. */
    data class Add(val itemId: String, val serviceCartItemId: String? = null, val quantity: Int = 1) : AddItemRequestType()
    data class UpdateAppointment(val details: AppointmentItemDetails) : AddItemRequestType()
}

sealed class UpdateItemRequestType {
    data class Update(val details: AppointmentItemDetails) : UpdateItemRequestType()
}

sealed class RemoveItemRequestType {
    data class Remove(val cartItemId: String) : RemoveItemRequestType()
}

data class BookWithRequest(val serviceCartItemId: String, val pricingOptionCartItemId: String)

/** Which cart to read: the current one. */
sealed class LastVisitDetails {
    object Default : LastVisitDetails()
}

/** Changes to a whole cart. */
sealed class CartUpdateValues {
    object Refresh : CartUpdateValues()
}
