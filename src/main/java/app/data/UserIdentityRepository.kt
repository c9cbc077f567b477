/*
 * Manages the current user identity. It can be saved, read synchronously, observed as a Flow of
 * nullable values, or cleared with suspension, and all identities can be loaded from a chosen
 * DataSource.
 */
package app.data

import com.weldaza.fma.feature.profile.domain.ProfileUser.UserIdentityInfo
import kotlinx.coroutines.flow.Flow

interface UserIdentityRepository {
    fun saveUserIdentity(userIdentityInfo: UserIdentityInfo)
    suspend fun clearUserIdentity()
    fun observeUserIdentity(): Flow<UserIdentityInfo?>
    fun getUserIdentity(): UserIdentityInfo?
    suspend fun getUserIdentities(source: DataSource): List<UserIdentityInfo>
}
