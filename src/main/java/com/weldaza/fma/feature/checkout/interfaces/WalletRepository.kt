package com.weldaza.fma.feature.checkout.interfaces

import api.CartApi
import api.CartApiError
import checkoutmodel.ConfirmationResult
import checkoutmodel.PromoResult
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.connect.utils.awaitVolleyRequest

/** The client's wallet: gift cards looked up by their code. */
interface WalletRepository {
    suspend fun getGiftCardPaymentMethod(rawGCValues: ConfirmationResult): PromoResult
}

/**
 * The point-of-sale gift card service. The card's method has the money left on the card as its balance;
 * a card the site doesn't take has its own type.
 */
class LastVisitState {
    suspend fun getGiftCardPaymentMethod(request: ConfirmationResult): PromoResult = try {
        val card = awaitVolleyRequest { ok: (com.google.gson.JsonObject) -> Unit, err -> CartApi.lookupGiftCard(request.siteId, request.code, ok, err) }
        val type = if (card.get("supported").asBoolean) "GiftCard" else "UnsupportedGiftCard"
        PromoResult.GiftCard(PaymentMethod(0, request.code, type, card.get("balance").asBigDecimal))
    } catch (e: CartApiError) {
        PromoResult.Failure(e.code)
    }
}
