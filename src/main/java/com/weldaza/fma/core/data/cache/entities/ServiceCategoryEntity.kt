package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/** A cached buy category of a site; the auto-pay row has program id 0. */
@Entity(tableName = "service_category", primaryKeys = ["site_id", "program_id", "is_auto_pay"])
data class ServiceCategoryEntity(
    @ColumnInfo(name = "site_id") val siteId: Long,
    @ColumnInfo(name = "program_id") val programId: Long,
    @ColumnInfo(name = "name") val name: String?,
    @ColumnInfo(name = "type") val type: String?,
    @ColumnInfo(name = "is_auto_pay") val isAutoPay: Boolean,
    @ColumnInfo(name = "sort_order") val sortOrder: Int,
)
