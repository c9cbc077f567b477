/*
 * Loads, saves and submits subscriber client profile data using a remote user service, a local
 * profile DAO and a location service. getSubscriberProfile picks cache, network or
 * cache-then-network from the given DataSource. Network reads write the mapped profile back to the
 * DAO unless told to skip it. saveSubscriberProfile sends the profile upstream first and stores it
 * locally only after a successful response. submitLiabilityWaiver turns a callback-style request
 * into a suspend call: one continuation is shared by the success listener below and
 * ResumeOnErrorListener, and whichever fires resumes it.
 */
package com.weldaza.fma.core.data

import com.android.volley.Response
import com.weldaza.fma.core.data.cache.CacheResult
import com.weldaza.fma.core.data.cache.SubscriberUserProfileDao
import com.weldaza.fma.core.data.cache.entities.SubscriberClientProfileEntity
import com.weldaza.fma.core.data.cache.toCacheResult
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.profile.presentation.LiabilityWaiverSignature
import connect.ConnectUserService
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import location.MbLocationService
import mapper.CacheEntityMapper
import mapper.toUserProfile
import mapping.extract
import app.mapping.toHttpException
import app.mapping.toUserDomain
import app.data.DataSource
import app.data.SubscriberProfileRepository
import kotlin.coroutines.resume

internal class SubscriberClientProfileRepositoryImpl(
    private val connectUserService: ConnectUserService,
    private val cache: SubscriberUserProfileDao,
    private val mbLocationService: MbLocationService,
) : SubscriberProfileRepository {

    /**
     * Reads the stored entity for this user and site pair and wraps it as a CacheResult, so
     * callers can tell an available entry from a loading or missing one.
     */
    private suspend fun getSubscriberClientProfileCache(
        identityUserId: IdentityUserId,
        siteId: SiteId,
    ): CacheResult<SubscriberClientProfileEntity> = cache
        .getProfile(identityUserId.value, siteId.value)
        .toCacheResult()

    /**
     * Returns null if the response yields no body or the body cannot be mapped to a domain
     * profile. In either case it returns before the cache write, so a failed read never overwrites
     * a stored profile.
     */
    private suspend fun getSubscriberClientProfileNetwork(
        identityUserId: IdentityUserId,
        siteId: SiteId,
        skipCache: Boolean,
    ): SubscriberClientProfile? {
        // Fetch using Retrofit
        val connectUserProfileResponse = connectUserService
            .getUserProfile(
                apiKey = siteId.value,
                siteId = siteId.value,
                identityUserId = identityUserId.value,
            )

        // Convert to remote model
        val connectUserProfile = connectUserProfileResponse.extract()
            ?: return null

        // Map to domain object
        val subscriberClientProfile = connectUserProfile.toUserDomain(identityUserId, siteId)
            ?: return null

        // Cache result if requested
        if (!skipCache) {
            // Save subscriber profile to cache
            cache.saveProfile(subscriberClientProfile)
        }

        return subscriberClientProfile
    }

    /**
     * CachingSource differs from NetworkSource only by its flag. For example, CachingSource with
     * skipCaching true fetches a fresh profile but leaves the DAO untouched. NetworkSource always
     * stores the result.
     */
    override suspend fun getSubscriberProfile(
        identityUserId: IdentityUserId,
        siteId: SiteId,
        source: DataSource?,
    ): SubscriberClientProfile? = when (source) {
        DataSource.NetworkSource -> getSubscriberClientProfileNetwork(
            identityUserId,
            siteId,
            skipCache = false,
        )

        is DataSource.CachingSource -> getSubscriberClientProfileNetwork(
            identityUserId,
            siteId,
            skipCache = source.skipCaching,
        )

        // Never touches the network, so a missing entry here gives null even when the server has a
        // profile.
        DataSource.CacheSource -> getSubscriberClientProfileCache(
            identityUserId,
            siteId,
        )
            .let { cached ->
                if (cached is CacheResult.Available<SubscriberClientProfileEntity>) {
                    // Only an Available entry is mapped; Unavailable and Loading both yield null
                    // here for an explicit cache request.
                    CacheEntityMapper.toDomain(cached.value)
                } else {
                    null
                }
            }

        // No source given: use the cache and fall back to the network when it has no usable entry
        null -> when (val cached = getSubscriberClientProfileCache(identityUserId, siteId)) {
            is CacheResult.Available -> CacheEntityMapper.toDomain(cached.value)

            // An entry still loading is treated like a missing one: the profile is refetched and
            // the fresh copy replaces it in the cache.
            CacheResult.Loading -> getSubscriberClientProfileNetwork(
                identityUserId,
                siteId,
                skipCache = false,
            )

            CacheResult.Unavailable -> getSubscriberClientProfileNetwork(
                identityUserId,
                siteId,
                skipCache = false,
            )
        }
    }

    /**
     * The remote update must succeed before the cache is written, so the local copy never holds
     * changes the server rejected.
     */
    override suspend fun saveSubscriberProfile(subscriberClientProfile: SubscriberClientProfile) {
        // Update user profile via Retrofit
        val connectUserProfileResponse = connectUserService.updateUserProfile(
            profile = subscriberClientProfile.toUserProfile(),
            apiKey = subscriberClientProfile.siteId.value,
            siteId = subscriberClientProfile.siteId.value,
            identityUserId = subscriberClientProfile.identityUserId.value,
        )

        // Check for success and throw exception if failed
        if (!connectUserProfileResponse.isSuccessful) {
            // Throwing here skips the cache write below, and the error propagates to the caller
            // built from the error body and the HTTP status code.
            throw connectUserProfileResponse.errorBody().toHttpException(
                connectUserProfileResponse.code(),
            )
        }

        // Update the cache
        cache.saveProfile(subscriberClientProfile)
    }

    override suspend fun submitLiabilityWaiver(
        subscriberClientId: SubscriberClientId,
        pendingLiabilityWaiverSignature: LiabilityWaiverSignature,
    ) {
        // The caller stays suspended until one of the two listeners resumes the shared
        // continuation. Success completes with Unit, and an error makes this call throw.
        suspendCancellableCoroutine<Unit> { continuation ->
            mbLocationService.submitLiabilityWaiver(
                pendingLiabilityWaiverSignature.waiverId,
                pendingLiabilityWaiverSignature.signature.value,
                subscriberClientId.value,
                ResumeOnSuccessListener(continuation),
                ResumeOnErrorListener(continuation),
            )
        }
    }
}

// Resumes the waiting coroutine once the request has succeeded
private class ResumeOnSuccessListener<T>(
    private val continuation: CancellableContinuation<Unit>,
) : Response.Listener<T> {

    /**
     * The response body is ignored, and the generic type lets this listener accept whatever
     * response type the service delivers.
     */
    override fun onResponse(response: T) {
        continuation.resume(Unit)
    }
}
