/*
 * Implements the class repository: it loads a class schedule, books or cancels classes through a
 * Retrofit service, and reads class booking settings through a second client built once from the
 * stored auth tokens. Schedule loading turns every failure into a Failure result. Booking and
 * cancelling map HTTP errors with Gson and rethrow them. After a successful booking or
 * cancellation the visit repository is cleared. Reading the settings falls back to default
 * settings on any error.
 */
package com.weldaza.fma.feature.book.data

import app.data.VisitRepository2
import com.weldaza.fma.core.data.remote.HttpExceptionMapper
import com.weldaza.fma.core.data.remote.exception.NoNetworkException
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.feature.book.data.mapper.ClassMapper
import com.weldaza.fma.feature.book.data.mapper.toClassBookingSettings
import com.weldaza.fma.feature.book.data.remote.ClassService
import com.weldaza.fma.feature.book.data.remote.model.BookClassRequest
import com.weldaza.fma.feature.book.domain.ClassBookingSettings
import com.weldaza.fma.feature.book.domain.ClassRepository
import com.weldaza.fma.feature.book.domain.ClassesResult
import com.google.gson.Gson
import com.lorrenor.consplat.networking.ApiResult
import com.lorrenor.consplat.networking.ConsPlatClient
import com.lorrenor.consplat.networking.createHttpClient
import com.mindbodyonline.data.services.MbAuth
import retrofit2.HttpException

class ClassRepositoryImpl(
    mbAuth: MbAuth,
    private val classService: ClassService,
    private val gson: Gson,
    private val homeModules: VisitRepository2,
) : ClassRepository {
    /**
     * The tokens are read only once, when the repository is created. A missing token is passed as
     * an empty string.
     */
    private val client = ConsPlatClient(
           createHttpClient(mbAuth.getToken()?.accessToken ?: "",
               mbAuth.getToken()?.refreshToken ?: ""),
        "8.0.1",
        ConsPlatClient.ConsplatEnvironment.PRODUCTION
    )

    override suspend fun fetchClasses(
        siteId: String,
        locationId: Long?,
        userId: String?,
        programIds: List<Int>?,
        startDate: String,
        endDate: String,
        includeRelatedPrograms: Boolean
    ): ClassesResult {
        return try {
            val response = classService.getClasses(
                siteId = siteId,
                locationId = locationId?.toString(),
                userId = userId,
                limit = LIMIT,
                programIds = programIds,
                startDate = startDate,
                endDate = endDate,
                includeRelatedPrograms = includeRelatedPrograms
            )
            // A non-2xx response becomes a Failure carrying the HTTP status message. A successful
            // response with a null body becomes Success with an empty list.
            if (response.isSuccessful) {
                val classes: MutableList<ClassEntity> = mutableListOf()

                // Each item is converted one by one, so the result keeps the order the service
                // returned.
                response.body()?.forEach {
                    classes.add(ClassMapper.toClassEntity(it))
                }

                ClassesResult.Success(classes)
            } else {
                ClassesResult.Failure(response.message())
            }
        } catch (e: NoNetworkException) {
            ClassesResult.Failure(e.message)
        } catch (e: Exception) {
            ClassesResult.Failure(e.message)
        }
    }

    override suspend fun bookClass(
        siteId: String,
        userId: String,
        classId: Long,
        isWaitlist: Boolean,
        guest: booking.GuestName?,
    ) {
        // Only HttpException is mapped here; any other exception propagates unchanged to the
        // caller.
        try {
            val bookClassRequest = BookClassRequest(classId = classId, guestFirstName = guest?.firstName, guestLastName = guest?.lastName)
            if (isWaitlist) {
                classService.bookWaitlistClass(siteId = siteId, userId = userId, bookClassRequest)
            } else {
                classService.bookClass(siteId = siteId, userId = userId, bookClassRequest)
            }
            // This runs only after the service call returns without throwing, so a failed booking
            // leaves the visit repository untouched.
            homeModules.clear()
        } catch (e: HttpException) {
            throw HttpExceptionMapper.map(e, gson)

        }
    }

    override suspend fun cancelClass(
        siteId: String,
        userId: String,
        visitId: String,
        isWaitlist: Boolean
    ) {
        try {
            // The waitlist flag selects which cancel endpoint receives the same site, user and
            // visit ids.
            if (!isWaitlist) {
                classService.cancelBookedClass(siteId = siteId, userId = userId, visitId = visitId)
            } else {
                classService.cancelWaitlistClass(siteId = siteId, userId = userId, visitId = visitId)
            }
            homeModules.clear()
        } catch (e: HttpException) {
            throw HttpExceptionMapper.map(e, gson)
        }
    }

    override suspend fun fetchClassBookingSettings(businessStandardId: String): ClassBookingSettings {
        return try {
            // An Error result and a thrown exception both give a default ClassBookingSettings, so
            // callers never see a failure from this method.
            when (val result = client.getClassLocations(businessStandardId)) {
                is ApiResult.Error -> {
                    val error = result.value
                    ClassBookingSettings()
                }
                is ApiResult.Success -> {
                    val apiLocations = result.value.data
                    // Only the first returned location is used. Null data, an empty list or a
                    // location without booking settings all give the defaults.
                    val legacySettings = apiLocations?.firstOrNull()
                        ?.bookingSettings
                    
                    legacySettings?.toClassBookingSettings() ?: ClassBookingSettings()
                }
            }
        } catch (e: Exception) {
            ClassBookingSettings()
        }
    }

    companion object {
        /**
         * Caps each schedule request at 1000 classes.
         */
        private const val LIMIT = 1000
    }
}
