// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.android.api.sales.model.payments

/** A site's ways to pay and whether its prices include tax. */
class PaymentConfiguration(val paymentMethods: MutableList<PaymentMethod>, val isTaxInclusivePricing: Boolean) {
    fun addPaymentMethod(method: PaymentMethod) {
        paymentMethods += method
    }

    /** Ties each card to the billing record with the same name (its id on file). */
    fun assignBillingInfoItemIds(items: List<BillingInfoItem>) {
        paymentMethods.filter { it.isCreditCard }.forEach { method ->
            items.firstOrNull { it.name == method.name }?.let { method.uniqueIdentifier = it.id }
        }
    }
}

/** A card on the client's file. */
data class BillingInfoItem(val id: String, val name: String)
