/*
 * Wraps the preferences service so callers need not build the Authorization header: each call
 * reads the bearer value first and throws IllegalStateException, before any request, when there is
 * none.
 */
package com.weldaza.fma.feature.notifications.domain

import com.mindbodyonline.data.services.MbAuth
import com.weldaza.fma.feature.authentication.domain.bearer
import com.weldaza.fma.feature.notifications.data.NotificationPreferences
import com.weldaza.fma.feature.notifications.data.NotificationPreferencesService

/** Reads and saves the signed-in member's notification preferences; both fail when signed out. */
class NotificationPreferencesStore(
    private val service: NotificationPreferencesService,
    private val mbAuth: MbAuth,
) {
    private fun auth(): String = mbAuth.bearer() ?: throw IllegalStateException("not signed in")

    suspend fun get(gymId: Long): NotificationPreferences = service.getPreferences(auth(), gymId)

    /**
     * The path id comes from the preferences themselves, so path and body always name the same
     * gym.
     */
    suspend fun save(preferences: NotificationPreferences): NotificationPreferences =
        service.savePreferences(auth(), preferences.gymId, preferences)
}
