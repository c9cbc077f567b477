package dto

import androidx.room.ColumnInfo
import androidx.room.Entity

/** A promo group of a gym, stored with its place in the gym's list. */
@Entity(tableName = "wap_promo_groups", primaryKeys = ["promo_group_gym_id", "promo_group_id"])
data class PromoGroupDto(
    @ColumnInfo(name = "promo_group_id") val promoGroupId: Int,
    @ColumnInfo(name = "group_name") val groupName: String,
    @ColumnInfo(name = "description") val description: String,
    @ColumnInfo(name = "promo_group_gym_id") val gymId: Int,
    @ColumnInfo(name = "gym_sort_order") val gymSortOrder: Int,
)
