/*
 * Base for cached setting rows; subclasses inherit a nullable category column, which stays null
 * until set.
 */
package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo

/** What every cached site setting carries besides its value: the settings group it belongs to. */
abstract class CachedSiteSetting {
    @ColumnInfo(name = "category")
    var category: String? = null
}
