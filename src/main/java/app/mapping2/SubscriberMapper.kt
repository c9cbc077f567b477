/*
 * Maps subscriber info to an identity state, treating a missing flag as false.
 */
package app.mapping2

import com.weldaza.fma.core.data.remote.model.GetSubscriberInfoResponse
import com.weldaza.fma.core.domain.ConsumerIdentityState

fun GetSubscriberInfoResponse.toDomain() = ConsumerIdentityState(hasConsumerIdentity ?: false)
