/*
 * Holds one row of feature switches and optional labels per owner. The timestamp is declared
 * outside the constructor, so it is not part of equals or copy. It defaults to the moment the
 * object is created, and Room sets it from the stored column after building a row.
 */
package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** The global app settings of one owner ([id] is the owner id). */
@Entity(tableName = "wap_global_settings")
data class GlobalSettingsEntity(
    @PrimaryKey @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "show_signed_in_visits_only") val showSignedInVisitsOnly: Boolean,
    @ColumnInfo(name = "show_visit_class_count") val showVisitClassCount: Boolean,
    @ColumnInfo(name = "defer_add_user") val deferAddUser: Boolean,
    @ColumnInfo(name = "hide_home_screen") val hideHomeScreen: Boolean,
    @ColumnInfo(name = "video_tab") val videoTab: String?,
    @ColumnInfo(name = "sync_credit_card_with_profile") val syncCreditCardWithProfile: Boolean,
    @ColumnInfo(name = "enable_metrics") val enableMetrics: Boolean,
    @ColumnInfo(name = "whats_hot_label") val whatsHotLabel: String?,
    @ColumnInfo(name = "enable_achievements_feature") val enableAchievementsFeature: Boolean,
    @ColumnInfo(name = "enable_invite_a_friend") val enableInviteAFriend: Boolean,
) {
    /**
     * Defaults to the time the object was made, so a saved row records when that object was
     * created. On read, Room replaces it with the stored value.
     */
    @ColumnInfo(name = "timestamp")
    var timestamp: Long = System.currentTimeMillis()
}
