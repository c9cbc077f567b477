/*
 * Pairs a client id, photo and check-in id with the shared profile details, which are imported
 * under the ClientProfileInfo alias because both types have the same simple name.
 */
package com.weldaza.fma.feature.profile.domain

import com.weldaza.fma.core.domain.ClientDetails
import com.weldaza.fma.core.domain.SubscriberClientCheckInId
import com.weldaza.fma.core.domain.SubscriberClientId
import okhttp3.HttpUrl
import com.weldaza.fma.core.domain.SubscriberClientProfile as ClientProfileInfo

/** The member's client record on the selected site: its id, the profile details, check-in id and photo. */
data class SubscriberClientProfile(
    val clientId: SubscriberClientId,
    val info: ClientProfileInfo,
    val checkInId: SubscriberClientCheckInId? = null,
    val photoUrl: HttpUrl? = null,
) {
    /**
     * Computed on every read, so each access builds a new ClientDetails from info.
     */
    val clientDetails: ClientDetails get() = ClientDetails(info)
}
