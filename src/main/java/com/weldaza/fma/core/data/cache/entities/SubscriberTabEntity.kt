/*
 * Caches a site's tabs, keyed by site and tab id, with a sort order. typeGroupIds is a list, so
 * Room needs a converter to store it in one column.
 */
package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "subscriber_tab", primaryKeys = ["site_id", "tab_id"])
data class SubscriberTabEntity(
    @ColumnInfo(name = "tab_id") val tabId: Int,
    @ColumnInfo(name = "consumer_mode_name") val consumerModeName: String?,
    @ColumnInfo(name = "sort_order") val sortOrder: Int,
    @ColumnInfo(name = "is_reservation") val isReservation: Boolean,
    @ColumnInfo(name = "is_enrollment") val isEnrollment: Boolean,
    @ColumnInfo(name = "is_appointment") val isAppointment: Boolean,
    @ColumnInfo(name = "type_group_ids") val typeGroupIds: List<Int>?,
    @ColumnInfo(name = "tab_data") val tabData: String?,
    @ColumnInfo(name = "site_id") val siteId: Long,
) {
    /**
     * Defaults to the object's creation time, and Room restores the stored value on read.
     */
    @ColumnInfo(name = "timestamp")
    var timestamp: Long = System.currentTimeMillis()
}
