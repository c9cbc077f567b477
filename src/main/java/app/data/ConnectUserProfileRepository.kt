package app.data

import android.net.Uri
import com.weldaza.fma.core.domain.ConnectUserProfile
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import kotlinx.coroutines.flow.Flow
import requests.ConnectProfileParams

/**
 * Retrieves the connect user profile for a given user.
 */
interface ConnectUserProfileRepository {

    /**
     * Retrieves the connect user profile for the user.
     */
    suspend fun getConnectUserProfileSuspend(
        identityUserId: IdentityUserId,
        source: DataSource? = null
    ): ConnectUserProfile?

    /**
     * Updates the connect user profile for the user
     */
    fun updateConnectUserProfile(params: ConnectProfileParams): Flow<Unit?>

    /**
     * Gets the connect URI
     */
    fun getConnectUri(): Uri

    /**
     * Observes connect user profile
     */
    fun getConnectUserProfile(
        identityUserId: IdentityUserId,
        source: DataSource
    ): Flow<ConnectUserProfile>

    /**
     * Clears local connect user profile data
     */
    suspend fun clearConnectUserProfile()
}
