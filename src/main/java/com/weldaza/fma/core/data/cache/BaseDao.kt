/*
 * Base for the cache DAOs. Subclasses get insert and update, which the generated implementations
 * fill in, plus batch helpers built on those two calls.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Transaction
import androidx.room.Update

/**
 * Writes shared by every DAO. Insert and update ignore conflicts, so an upsert inserts and, when
 * the row already exists (insert returns -1), updates it in place.
 */
abstract class BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insert(obj: T): Long

    @Update(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun update(obj: T): Int

    open suspend fun upsert(obj: T) {
        if (insert(obj) == -1L) {
            update(obj)
        }
    }

    @Transaction
    open suspend fun insertAll(objs: List<T>) {
        // A duplicate is silently skipped here, because insert ignores conflicts.
        objs.forEach { insert(it) }
    }

    @Transaction
    open suspend fun upsertAll(objs: List<T>) {
        // Each element is upserted inside one transaction, so a failure partway through rolls back
        // the earlier rows.
        objs.forEach { upsert(it) }
    }
}
