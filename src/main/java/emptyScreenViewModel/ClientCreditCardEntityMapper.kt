/*
 * Copies a card's last four digits, holder name, expiry month and expiry year into a cache row
 * keyed by the site and client ids that the caller passes.
 */
package emptyScreenViewModel

import com.weldaza.fma.core.data.cache.entities.ClientCreditCardEntity
import com.weldaza.fma.model.ClientCreditCard

object ClientCreditCardEntityMapper {
    fun toEntity(card: ClientCreditCard, siteId: String, clientId: String): ClientCreditCardEntity =
        ClientCreditCardEntity(
            siteId = siteId,
            clientId = clientId,
            lastFour = card.lastFour,
            cardHolder = card.cardHolder,
            expMonth = card.expMonth,
            expYear = card.expYear,
        )
}
