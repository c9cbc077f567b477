/*
 * Fetches a client's credit card from the repository, pairing the client id in the request with
 * the subscriber id of the selected location, and asks for cached data only when the request says
 * so.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocationSubscriberId
import com.weldaza.fma.model.ClientCreditCard
import creditcard.CreditCardRequest
import app.data.ClientCreditCardRepository
import app.data.DataSource

internal class GetSubscriberCreditCard(
    private val clientCreditCardRepository: ClientCreditCardRepository,
    private val getSubscriberId: GetSelectedLocationSubscriberId
) : SuspendUseCase<CreditCardRequest?, ClientCreditCard?> {
    override suspend fun invoke(param: CreditCardRequest?): ClientCreditCard? {
        // A null request throws IllegalArgumentException before any repository call is made.
        if (param == null) throw IllegalArgumentException("Missing param")
        return clientCreditCardRepository.getCreditCard(
            param.subscriberClientId,
            getSubscriberId(),
            if (param.useCache) DataSource.CacheSource else null
        )
    }
}
