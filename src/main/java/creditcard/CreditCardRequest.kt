package creditcard

import com.weldaza.fma.core.domain.SubscriberClientId

/** Asks for the card on file of [subscriberClientId]; [useCache] reads the stored copy. */
data class CreditCardRequest(val subscriberClientId: SubscriberClientId, val useCache: Boolean = false)
