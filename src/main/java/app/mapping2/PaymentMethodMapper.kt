/*
 * Picks a PaymentMethod2 subtype from the entity's type string: CreditCard, GiftCard or Account.
 * Any other value throws IllegalStateException. Gift cards and accounts build their balance as a
 * BigDecimal.
 */
package app.mapping2

import com.weldaza.fma.core.data.cache.entities.PaymentMethodEntity
import com.weldaza.fma.core.domain.PaymentMethod2
import com.mindbodyonline.connect.utils.time.FastDateFormat

import java.math.BigDecimal

internal fun PaymentMethodEntity.toPaymentMethod(): PaymentMethod2 = when (type) {
    "CreditCard" -> {
        // The expiration must match the yyyy-MM pattern, and a null parse result throws
        // IllegalStateException.
        val expiration = FastDateFormat.getInstance("yyyy-MM").parse(expiration)
            ?: throw IllegalStateException()

        // A non-blank cardType gives the masked card variant, and a blank one gives the stored
        // card referenced by name and id.
        if (cardType.isNotBlank()) {
            PaymentMethod2.CreditCardWithMask(
                name = name,
                cardHolder = holderName,
                lastFourDigits = lastFour,
                expiration = expiration,
                cardType = year,
                cardNumber = cardType,
            )
        } else {
            PaymentMethod2.CreditCard(
                cardId = name,
                clientCreditCardId = id,
                lastFourDigits = lastFour,
                cardHolder = holderName,
                expiration = expiration,
                cardType = year
            )
        }
    }
    "GiftCard" -> PaymentMethod2.GiftCard(
        name = name,
        balance = BigDecimal(balance),
        expiration = number,
        cardNumber = year
    )
    "Account" -> PaymentMethod2.Account(
        name = name,
        balance = BigDecimal(balance),
        maxLateBalance = year,
        status = cardType
    )
    else -> throw IllegalStateException()
}
