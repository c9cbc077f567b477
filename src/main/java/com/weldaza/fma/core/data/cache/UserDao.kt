/*
 * Room DAO for cached users keyed by identity user id. Profiles are mapped and inserted, then read
 * once or observed as a Flow, and the whole table can be wiped.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import com.weldaza.fma.core.data.cache.entities.UserEntity
import com.weldaza.fma.core.domain.ConnectUserProfile
import emptyScreenViewModel.UserEntityMapper
import kotlinx.coroutines.flow.Flow

@Dao
abstract class UserDao : BaseDao<UserEntity>() {
    companion object {
        private const val tableName = "user"
    }

    /**
     * The profile may be null and is passed unchanged to UserEntityMapper.toEntity.
     */
    suspend fun insertUser(connectUser: ConnectUserProfile?) {
        insert(UserEntityMapper.toEntity(connectUser))
    }

    /**
     * With LIMIT 1, only one row comes back even if several share the id. The Flow emits null
     * while no row matches.
     */
    @Query("SELECT * FROM $tableName WHERE identity_user_id = :identityUserId LIMIT 1")
    abstract fun getUserFlow(identityUserId: String): Flow<UserEntity?>?

    @Query("SELECT * FROM $tableName WHERE identity_user_id = :identityUserId LIMIT 1")
    abstract suspend fun getUser(identityUserId: String): UserEntity?

    @Query("DELETE FROM $tableName")
    abstract suspend fun deleteAllUsers(): Int
}
