/*
 * Keeps the card on file for one client at one site. There is one row per site and client pair,
 * and every card field may be null when nothing is stored.
 */
package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "client_credit_card", primaryKeys = ["site_id", "client_id"])
data class ClientCreditCardEntity(
    @ColumnInfo(name = "site_id") val siteId: String,
    @ColumnInfo(name = "client_id") val clientId: String,
    @ColumnInfo(name = "last_four") val lastFour: String?,
    @ColumnInfo(name = "card_holder") val cardHolder: String?,
    @ColumnInfo(name = "exp_month") val expMonth: String?,
    @ColumnInfo(name = "exp_year") val expYear: String?,
)
