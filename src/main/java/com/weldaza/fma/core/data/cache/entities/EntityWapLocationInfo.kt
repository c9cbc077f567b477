package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.weldaza.fma.core.data.remote.model.GymSettings

/** One gym's stored info ([id] is the gym id); its links and promo groups are rows of their own tables. */
@Entity(tableName = "wap_location_info")
data class EntityWapLocationInfo(
    @PrimaryKey @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "site_id") val siteId: Long,
    @ColumnInfo(name = "location_id") val locationId: Int,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "address") val address: String,
    @ColumnInfo(name = "address2") val address2: String,
    @ColumnInfo(name = "comments") val comments: String,
    @ColumnInfo(name = "phone") val phone: String,
    @ColumnInfo(name = "email") val email: String,
    @ColumnInfo(name = "website") val website: String,
    @ColumnInfo(name = "monday") val monday: String,
    @ColumnInfo(name = "tuesday") val tuesday: String,
    @ColumnInfo(name = "wednesday") val wednesday: String,
    @ColumnInfo(name = "thursday") val thursday: String,
    @ColumnInfo(name = "friday") val friday: String,
    @ColumnInfo(name = "saturday") val saturday: String,
    @ColumnInfo(name = "sunday") val sunday: String,
    @ColumnInfo(name = "latitude") val latitude: Double,
    @ColumnInfo(name = "longitude") val longitude: Double,
    @ColumnInfo(name = "fitmetrix_club_id") val fitmetrixClubId: String,
    @ColumnInfo(name = "fitmetrix_studio_id") val fitmetrixStudioId: String,
    @Embedded(prefix = "settings_") val settings: GymSettings,
)
