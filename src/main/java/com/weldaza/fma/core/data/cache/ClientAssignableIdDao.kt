/*
 * Room DAO that keeps one assignable check-in id per site and client. saveAssignableId unwraps the
 * SubscriberClientCheckInId into a ClientAssignableIdEntity keyed by site and client and passes it
 * to the inherited upsert. getAssignableId reads that id back.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import com.weldaza.fma.core.data.cache.entities.ClientAssignableIdEntity
import com.weldaza.fma.core.domain.SubscriberClientCheckInId

@Dao
abstract class ClientAssignableIdDao : BaseDao<ClientAssignableIdEntity>() {
    private val tableName = "client_assignable_id"

    suspend fun saveAssignableId(
        siteId: String,
        clientId: String,
        checkInId: SubscriberClientCheckInId
    ) {
        ClientAssignableIdEntity(
            siteId = siteId,
            clientId = clientId,
            assignableId = checkInId.value
        ).run { upsert(this) }
    }

    /**
     * Returns null when no row matches both ids; LIMIT 1 returns at most one row even if several
     * match.
     */
    @Query(
        "SELECT * FROM client_assignable_id WHERE site_id = :siteId AND client_id = " +
        ":clientId LIMIT 1"
    )
    abstract suspend fun getAssignableId(
        siteId: String,
        clientId: String
    ): ClientAssignableIdEntity?

    companion object
}
