/*
 * Stores site settings as text rows keyed by site and setting name. The secondary constructors
 * turn Boolean and Int values into text and record the matching type. For example, true is stored
 * as "true" with BOOLEAN, so a reader must check type before parsing value. The nested converter
 * lets Room store the type as its enum name.
 */
package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/** One site setting row; the value is kept as text and [type] tells how to read it back. */
@Entity(tableName = "site_settings", primaryKeys = ["site_id", "name"])
data class GenericCachedSiteSetting(
    @ColumnInfo(name = "site_id") val siteId: String,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "value") val value: String,
    @ColumnInfo(name = "type") val type: SiteSettingType,
) : CachedSiteSetting() {
    constructor(siteId: String, name: String, value: String) : this(siteId, name, value, SiteSettingType.STRING)
    constructor(siteId: String, name: String, value: Boolean) : this(siteId, name, value.toString(), SiteSettingType.BOOLEAN)
    constructor(siteId: String, name: String, value: Int) : this(siteId, name, value.toString(), SiteSettingType.INT)

    enum class SiteSettingType {
        STRING,
        BOOLEAN,
        INT;

        /** Stores the type by its name. */
        class TypeConverter {
            @androidx.room.TypeConverter
            fun fromType(type: SiteSettingType): String = type.name

            /**
             * valueOf throws IllegalArgumentException when the stored text is not exactly one of
             * the constant names.
             */
            @androidx.room.TypeConverter
            fun toType(name: String): SiteSettingType = valueOf(name)
        }
    }
}
