package standardid

import com.lorrenor.consplat.data.CartTotals
import com.lorrenor.consplat.data.CartV2

/** The cart with its missing id and totals filled with empty values. */
fun withEmptyValues(cart: CartV2): CartV2 = cart.copy(id = cart.id.orEmpty(), totals = cart.totals ?: CartTotals())
