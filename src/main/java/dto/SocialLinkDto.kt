package dto

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A link of a gym's contact info; id 0 lets the database number it. */
@Entity(tableName = "wap_location_info_links")
data class SocialLinkDto(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val wapSocialLinkId: Long,
    @ColumnInfo(name = "gym_id") val gymId: Int,
    @ColumnInfo(name = "label") val label: String,
    @ColumnInfo(name = "url") val url: String,
)
