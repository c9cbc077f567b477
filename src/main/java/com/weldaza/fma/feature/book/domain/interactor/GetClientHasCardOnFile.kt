/*
 * Decides whether the selected subscriber client has a usable credit card on file. It returns
 * false early when the user is not authenticated or no client is selected. Otherwise it fetches
 * that client's card and requires all four card fields to be filled.
 */
package com.weldaza.fma.feature.book.domain.interactor

import androidx.compose.runtime.internal.StabilityInferred
import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.profile.domain.LoginStatus
import com.weldaza.fma.feature.profile.domain.interactor.GetSubscriberCreditCard
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import creditcard.CreditCardRequest

@StabilityInferred(parameters = 0)
internal class GetClientHasCardOnFile(
    private val getSubscriberCreditCard: GetSubscriberCreditCard,
    private val userLoginStatus: GetUserLoginStatus,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId
): SuspendUseCase<Unit, Boolean> {

    override suspend fun invoke(param: Unit): Boolean {
        // Any login status other than AUTHENTICATED returns false before a card request is made.
        if (userLoginStatus() != LoginStatus.AUTHENTICATED) return false

        val subscriberId = getSelectedSubscriberClientId() ?: return false

        val subscriberCard = getSubscriberCreditCard.invoke(
            CreditCardRequest(
                subscriberClientId = subscriberId
            )
        )

        return subscriberCard?.let {
            // A field that is null, empty or only whitespace fails the check. Any one failure
            // yields false, and so does a null card.
            it.lastFour.isNullOrBlank().not()
                    && it.cardHolder.isNullOrBlank().not()
                    && it.expMonth.isNullOrBlank().not() && it.expYear.isNullOrBlank().not()
        } ?: false
    }
}
