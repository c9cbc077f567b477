/*
 * Caches a user's client profile per site, keyed by the user and site pair. Columns without a
 * ColumnInfo take the property name, and the renamed properties map back to the service's field
 * names. birthDate is a LocalDate, which Room cannot store directly, so it needs a type converter.
 * The timestamp is declared outside the constructor and is not part of equals.
 */
package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import java.time.LocalDate

/** A client profile of a user at a site. Column names keep the service's field names. */
@Entity(tableName = "subscriber_user_profile", primaryKeys = ["userId", "siteId"])
data class SubscriberClientProfileEntity(
    val userId: String,
    val siteId: String,
    val addressLine: String?,
    val birthDate: LocalDate?,
    val city: String?,
    val country: String?,
    val email: String?,
    @ColumnInfo(name = "emailOptIn") val isEmailOptIn: Boolean,
    @ColumnInfo(name = "emergencyContactInfoEmail") val emergencyContactEmail: String?,
    @ColumnInfo(name = "emergencyContactInfoName") val emergencyContactName: String?,
    @ColumnInfo(name = "emergencyContactInfoPhone") val emergencyContactPhone: String?,
    @ColumnInfo(name = "emergencyContactInfoRelationship") val emergencyContactRelationship: String?,
    val firstName: String?,
    val gender: String?,
    val homePhone: String?,
    val isCompany: Boolean,
    val isMale: Boolean,
    val lastName: String?,
    @ColumnInfo(name = "liabilityRelease") val isLiabilityRelease: Boolean,
    val middleName: String?,
    val mobilePhone: String?,
    val postalCode: String?,
    val referredBy: String?,
    val state: String?,
    val workPhone: String?,
) {
    /**
     * Has no ColumnInfo, so the column is named timestamp. It starts as the creation time, and
     * Room overwrites it with the stored value on read.
     */
    var timestamp: Long = System.currentTimeMillis()
}
