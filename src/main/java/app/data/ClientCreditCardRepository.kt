/*
 * Declares a suspend lookup of a client's credit card at a site, which may be null, and a deletion
 * of stored cards.
 */
package app.data

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.model.ClientCreditCard

interface ClientCreditCardRepository {
    suspend fun getCreditCard(
        clientId: SubscriberClientId,
        siteId: SiteId,
        source: DataSource?
    ): ClientCreditCard?

    suspend fun deleteCreditCards()
}
