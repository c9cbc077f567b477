/*
 * Declares the Retrofit calls that read and replace one gym's notification preferences for the
 * signed-in member. Both take the Authorization header value from the caller and the gym id as a
 * path segment; the PUT sends the preferences as its body and decodes its response into
 * preferences again.
 */
package com.weldaza.fma.feature.notifications.data

import kotlinx.serialization.Serializable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

/** The signed-in member's push-notification preferences per location (gym). */
interface NotificationPreferencesService {
    @GET("notifications/preferences/{gymId}")
    suspend fun getPreferences(@Header("Authorization") auth: String, @Path("gymId") gymId: Long): NotificationPreferences

    @PUT("notifications/preferences/{gymId}")
    suspend fun savePreferences(
        @Header("Authorization") auth: String,
        @Path("gymId") gymId: Long,
        @Body preferences: NotificationPreferences,
    ): NotificationPreferences
}

/** Which booking notifications the member gets from one location. */
@Serializable
data class NotificationPreferences(
    val gymId: Long,
    val bookingStatus: Boolean,
    val bookingCancellation: Boolean,
)
