/*
 * Exposes CartV2's payment and item checks as top-level functions that take the cart first. Each
 * forwards unchanged to the cart's member of the same name.
 */
package cart

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.lorrenor.consplat.data.SelectedPaymentMethods

// The same queries in the plain-call form some callers use: f(cart, x).
fun hasSelectedAccountPayment(cart: CartV2): Boolean = cart.hasSelectedAccountPayment()

fun hasCartItems(cart: CartV2): Boolean = cart.hasCartItems()

fun findSelectedClientPaymentMethod(cart: CartV2, selectedPaymentMethod: SelectedPaymentMethods): ClientPaymentMethod? =
    cart.findSelectedClientPaymentMethod(selectedPaymentMethod)

/**
 * Null whenever the cart's own lookup finds no amount for that payment method id.
 */
fun getTotalAmountForPaymentMethod(cart: CartV2, paymentMethodId: String): Double? = cart.getTotalAmountForPaymentMethod(paymentMethodId)
