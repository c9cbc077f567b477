/*
 * Extension functions that answer lookup questions about a CartV2 by matching ids across its
 * items, purchaseItems, totals and referenceDetails collections. Most lookups take the first match
 * and return null or an empty list when any link in the nullable chain is missing. Some build on
 * others: hasSelectedAccountPayment resolves each selection through
 * findSelectedClientPaymentMethod, and isPaymentMethodAccepted starts from
 * findClientPaymentMethodById. The totals helpers sum payment-source amounts or account balances
 * and map an unwanted sum to null.
 */
package cart

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.lorrenor.consplat.data.Items
import com.lorrenor.consplat.data.PassDetails
import com.lorrenor.consplat.data.PricingOption
import com.lorrenor.consplat.data.SelectedPaymentMethods
import com.lorrenor.consplat.data.ServiceReference
import com.lorrenor.consplat.data.enums.CartItem
import com.lorrenor.consplat.data.enums.PricingOptionType

/**
 * A null serviceCartId matches purchase items whose serviceCartId is also null, because == treats
 * two nulls as equal.
 */
fun CartV2.findPurchaseItemIdByServiceCartId(serviceCartId: String?): String? {
    return purchaseItems.firstOrNull {
        it.serviceCartId == serviceCartId
    }?.id
}

/**
 * Returns the matching item's itemType; the result is null when no item has this cartItemId or
 * when its itemType is null.
 */
fun CartV2.findItemNameByCartItemId(
    cartItemId: String
): String? {
    return items
        .firstOrNull {
            it.cartItemId == cartItemId
        }?.itemType
}

fun CartV2.getItemsByType(
    itemType: String,
): List<Items> {
    return items
        .filter {
            it.itemType == itemType
        }
}

fun CartV2.findClientPaymentMethodById(
    id: String
): ClientPaymentMethod? {
    return referenceDetails
        ?.clientPaymentMethods
        ?.firstOrNull {
            it.id == id
        }
}

fun CartV2.getTotalAmountForPaymentMethod(
    paymentMethodId: String
): Double? {
    return totals
        ?.totalDetails
        ?.paymentSourceDetails
        ?.firstOrNull {
            it.paymentSourceId == paymentMethodId
        }?.amount
}

fun CartV2.getBusinessLocationAddress(): String? {
    return referenceDetails
        ?.businessLocation
        ?.address
        ?.address
}

fun CartV2.getBusinessLocationName(): String? {
    return referenceDetails
        ?.businessLocation
        ?.name
}

/**
 * Options with a null price are removed first, so a list whose prices are all null gives null,
 * just like an empty list.
 */
fun List<PricingOption>.findLowestPricedOption(): PricingOption? {
    return this
        .filter { it.price != null }
        .minWithOrNull(compareBy { it.price })
}

/**
 * Two-step lookup: servicePasses links the cart item to pass ids, then each id is resolved in
 * passDetails. Ids with no matching detail are skipped, so the result can be shorter than passIds
 * but keeps their order.
 */
fun CartV2.getPassDetailsForCartItem(cartItemId: String): List<PassDetails> {
    val passDetailIds = referenceDetails
        ?.servicePasses
        ?.firstOrNull {
            it.cartItemId == cartItemId
        }?.passIds ?: return emptyList()

    return passDetailIds.mapNotNull { passDetailId ->
        referenceDetails?.passDetails?.firstOrNull {
            it.id == passDetailId
        }
    }
}

fun CartV2.getPricingOptionIdByCartItemId(pricingOptionCartItemId: String?): String? {
    // Only pricing-option items are searched, so a matching cartItemId on another item type gives
    // null.
    return getItemsByType(CartItem.PRICING_OPTION.value).firstOrNull {
        it.cartItemId == pricingOptionCartItemId
    }?.pricingOptionId
}

fun CartV2.findPricingOptionById(pricingOptionId: String?): PricingOption? {
    return referenceDetails?.referencedPricingOptions?.firstOrNull {
        it.id == pricingOptionId
    }
}

fun CartV2.getPricingOptionsForCartItem(
    cartItemId: String,
    pricingOptionTypes: List<PricingOptionType> = listOf(PricingOptionType.PRICING_OPTION)
): List<PricingOption> {
    // An option is kept only when its id is linked to this cart item and its type value is in this
    // list. With the default, options of any other type are silently dropped.
    val selectedPricingOptionTypesValues = pricingOptionTypes.map { it.value }

    return referenceDetails?.servicePricingOptions?.firstOrNull { it.cartItemId == cartItemId }
        ?.pricingOptions?.mapNotNull { pricingOptionId ->
            referenceDetails?.referencedPricingOptions?.firstOrNull {
                it.id == pricingOptionId && selectedPricingOptionTypesValues.contains(it.pricingOptionType)
            }
        } ?: emptyList()
}

fun CartV2.findSelectedClientPaymentMethod(
    selectedPaymentMethod: SelectedPaymentMethods
): ClientPaymentMethod? {
    // Without a paymentMethodId there is nothing to match, so the search is skipped.
    val selectedClientPaymentMethodId = selectedPaymentMethod.paymentMethodId ?: return null
    return referenceDetails?.clientPaymentMethods?.firstOrNull { method ->
        method.id == selectedClientPaymentMethodId
    }
}

fun CartV2.findServiceReferenceById(serviceId: String): ServiceReference? {
    return referenceDetails?.serviceReferences?.firstOrNull { it.id == serviceId }
}

// Sums the positive payment-source amounts of the client's account payment methods.
fun CartV2.getAccountPaymentTotal(): Double? {
    // Keeps PaymentMethod entries with a non-empty type and id, keyed by id; with duplicate ids
    // the last entry wins under associateBy.
    val paymentSourceDetailsMap = this.totals
        ?.totalDetails
        ?.paymentSourceDetails
        ?.filter { !it.paymentSourceType.isNullOrEmpty() && !it.paymentSourceId.isNullOrEmpty() }
        ?.filter { it.paymentSourceType == "PaymentMethod" }
        ?.associateBy { it.paymentSourceId ?: "" }
        ?: return null

    // Each Account method adds its matching amount when it is positive and 0.0 otherwise. For
    // example, amounts 12.5 and -3.0 on two accounts give 12.5. If there are no account methods,
    // the sum is 0.0, which the return below turns into null.
    val totalAmount = referenceDetails?.clientPaymentMethods
        ?.filter { it.type == "Account" }
        ?.sumOf { selectedClientPaymentMethod ->
            selectedClientPaymentMethod.id
                ?.let { clientPaymentMethodId ->
                    paymentSourceDetailsMap[clientPaymentMethodId]
                        ?.amount
                        ?.takeIf { it > 0 }
                } ?: 0.0
        } ?: return null

    return totalAmount.takeIf { it > 0 }
}

fun CartV2.getGiftCardTotal(): Double? {
    val totalAmount = totals
        ?.totalDetails
        ?.paymentSourceDetails
        ?.filter { !it.paymentSourceType.isNullOrEmpty() && !it.paymentSourceId.isNullOrEmpty() }
        ?.filter { it.paymentSourceType == "GiftCard" }
        ?.sumOf { it.amount ?: 0.0 } ?: return null

    // Unlike the account totals, a zero sum is kept as 0.0. Only a negative sum becomes null; for
    // example, gift card amounts 5.0 and -8.0 sum to -3.0, which gives null.
    return totalAmount.takeIf { it >= 0 }
}

fun CartV2.getAccountBalanceTotal(): Double? {
    val totalAmount =
        referenceDetails?.clientPaymentMethods
            ?.filter { it.type == "Account" }
            ?.sumOf { it.accountDetail?.balance ?: 0.0 } ?: return null

    return totalAmount.takeIf { it > 0 }
}

fun CartV2.hasSelectedAccountPayment(): Boolean {
    return selectedPaymentMethods.any {
        // Selections without an id, or whose id matches no client payment method, do not count as
        // Account.
        findSelectedClientPaymentMethod(selectedPaymentMethod = it)?.type == "Account"
    }
}

fun CartV2.hasPositiveTotalAmount(): Boolean {
    // A missing totals or totalAmount gives false.
    return totals?.totalAmount?.let { it > 0.0 } ?: false
}

fun CartV2.hasCartItems(): Boolean {
    return items.isNotEmpty()
}

fun CartV2.isPaymentMethodAccepted(
    paymentMethodId: String?,
): Boolean {
    if (paymentMethodId.isNullOrEmpty()) {
        return false
    }

    val clientPaymentMethod =
        findClientPaymentMethodById(id = paymentMethodId) ?: return false

    // Account methods need some accepted method of type Account, and credit cards need an accepted
    // method with the same cardType. Any other type, or missing acceptedPaymentMethods, is
    // rejected.
    when (clientPaymentMethod.type) {
        "Account" -> {
            return referenceDetails?.acceptedPaymentMethods?.any {
                it.type == "Account"
            } ?: false
        }

        "CreditCard" -> {
            // A credit card without details or without a cardType cannot be matched, so it is
            // rejected.
            val creditCardId =
                clientPaymentMethod.details?.cardType ?: return false

            return referenceDetails?.acceptedPaymentMethods?.any {
                it.cardType == creditCardId
            } ?: false
        }

        else -> return false
    }
}

