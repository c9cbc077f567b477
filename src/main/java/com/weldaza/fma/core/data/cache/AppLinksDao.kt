/*
 * Room DAO for AppLinkEntity rows; it declares no queries of its own.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import com.weldaza.fma.core.data.cache.entities.AppLinkEntity

@Dao
abstract class AppLinksDao : BaseDao<AppLinkEntity>() {
    private val tableName = "appLinks"

    companion object
}
