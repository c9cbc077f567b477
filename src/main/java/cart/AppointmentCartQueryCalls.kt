/*
 * Wraps CartV2's item, pricing, pass and service lookups as top-level functions that take the cart
 * first. Each one delegates straight to the cart's member or extension of the same name and adds
 * no logic of its own.
 */
package cart

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.Items
import com.lorrenor.consplat.data.PassDetails
import com.lorrenor.consplat.data.PricingOption
import com.lorrenor.consplat.data.ServiceReference

// The cart queries in the plain-call form the appointment summary uses: f(cart, x).
fun getItemsByType(cart: CartV2, itemType: String): List<Items> = cart.getItemsByType(itemType)

fun getPricingOptionsForCartItem(cart: CartV2, cartItemId: String): List<PricingOption> = cart.getPricingOptionsForCartItem(cartItemId)

fun getPassDetailsForCartItem(cart: CartV2, cartItemId: String): List<PassDetails> = cart.getPassDetailsForCartItem(cartItemId)

fun findServiceReferenceById(cart: CartV2, serviceId: String): ServiceReference? = cart.findServiceReferenceById(serviceId)

/**
 * Returns null whenever the cart's own lookup does.
 */
fun findItemNameByCartItemId(cart: CartV2, cartItemId: String): String? = cart.findItemNameByCartItemId(cartItemId)

/**
 * Unlike the others it takes no cart, only the options, and it delegates to the list's own
 * extension.
 */
fun findLowestPricedOption(options: List<PricingOption>): PricingOption? = options.findLowestPricedOption()
