/*
 * Checks the member's required info and reports it in two shapes. invoke returns a
 * RequiredInfoResponse, which can only be built by its three factories, so exactly one of success,
 * missing or error holds. execute converts that response into a RequiredInfoStatus.
 */
package com.weldaza.fma.feature.navigation.domain.interactor

import clientinfo.ClientInfoRequest
import com.mindbodyonline.data.services.MbAuth
import com.weldaza.fma.core.data.remote.service.ClientRemoteService
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.feature.authentication.domain.bearer
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo
import requiredinfo.RequiredInfoStatus

/** The outcome of the required-info check; [data] is the member's client id when it passed. */
class RequiredInfoResponse private constructor(
    val isSuccess: Boolean,
    val isError: Boolean,
    val isRequiredInfoMissing: Boolean,
    val data: SubscriberClientId?,
    val missingFields: List<String>,
) {
    companion object {
        /**
         * Each factory fixes the flags together, so callers can branch on any single flag.
         */
        fun success(clientId: SubscriberClientId) = RequiredInfoResponse(true, false, false, clientId, emptyList())
        fun missing(fields: List<String>) = RequiredInfoResponse(false, false, true, null, fields)
        fun error() = RequiredInfoResponse(false, true, false, null, emptyList())
    }
}

/** Checks the signed-in member's record on the selected gym's site for the fields the site requires. */
class GetSubscriberClientHasRequiredInfo(
    private val mbAuth: MbAuth,
    private val selectedGymInfo: GetSelectedGymInfo,
    private val service: ClientRemoteService,
) {
    suspend operator fun invoke(request: ClientInfoRequest): RequiredInfoResponse = try {
        val auth = mbAuth.bearer()
        val siteId = selectedGymInfo.fetchSelectedGymInfo()?.siteId
        // A missing token or site id short-circuits to error with no network call.
        if (auth == null || siteId == null) {
            RequiredInfoResponse.error()
        } else {
            val info = service.getRequiredInfo(auth, siteId)
            // An empty missing-field list counts as success and wraps the returned client id. For
            // example, missing name and phone give a missing response carrying those two.
            if (info.missingFields.isEmpty()) RequiredInfoResponse.success(SubscriberClientId(info.clientId))
            else RequiredInfoResponse.missing(info.missingFields)
        }
    } catch (e: Exception) {
        // Every exception, network or parsing, becomes the same error result, which callers cannot
        // tell apart from a missing token.
        RequiredInfoResponse.error()
    }

    /** The same check as the booking screens read it: the fields still missing (sign-in when it failed). */
    suspend fun execute(): RequiredInfoStatus {
        // An error becomes a single "signIn" missing field with isSubscribed false. Success gives
        // no missing fields and isSubscribed true.
        val response = invoke(ClientInfoRequest())
        return RequiredInfoStatus(
            missingFields = if (response.isError) listOf("signIn") else response.missingFields,
            isSubscribed = !response.isError,
        )
    }
}
