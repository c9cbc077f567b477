package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import app.mapping.toTabEntity
import com.weldaza.fma.core.data.cache.entities.SubscriberTabEntity
import com.weldaza.fma.core.data.remote.model.SubscriberTab
import kotlinx.coroutines.flow.Flow

@Dao
abstract class SubscriberTabDao : BaseDao<SubscriberTabEntity>() {
    companion object {
        private const val tableName = "subscriber_tab"
    }

    /**
     * Replaces the subscriber tab entries of [siteId] with the input data.
     */
    @Transaction
    open suspend fun replaceTabs(
        siteId: Long,
        subscriberTabs: List<SubscriberTab>,
    ) {
        // The site's old tabs are removed in the same transaction, so readers never see the
        // site without tabs in between.
        deleteTabsForSite(siteId)
        subscriberTabs.map { it.toTabEntity(siteId) }.let { insertAll(it) }
    }

    /**
     * Gets the subscriber tabs of a site sorted on [orderBy] params
     * as a flow.
     */
    fun getTabs(
        siteId: Long,
        orderBy: List<Pair<String, Boolean>>,
    ): Flow<List<SubscriberTabEntity>> =
        RawQuerySql("SELECT * FROM $tableName WHERE site_id = $siteId ${orderBy.toOrderByClause()}")
            .let {
                queryTabs(it)
            }

    /**
     * Deletes all tab entries associated with a site ID.
     *
     * @param siteId Site ID to filter by
     */
    @Query("DELETE FROM $tableName WHERE site_id = :siteId")
    abstract suspend fun deleteTabsForSite(siteId: Long)

    /**
     * observedEntities lets the Flow emit again whenever the tab table changes, which a raw query
     * cannot infer itself.
     */
    @RawQuery(observedEntities = [SubscriberTabEntity::class])
    protected abstract fun queryTabs(query: RawQuerySql): Flow<List<SubscriberTabEntity>>
}
