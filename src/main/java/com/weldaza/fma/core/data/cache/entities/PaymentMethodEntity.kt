package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A stored payment method; [type] is CreditCard, GiftCard or Account, and the other columns are read per type. */
@Entity(tableName = "payment_method")
data class PaymentMethodEntity(
    @PrimaryKey val id: String,
    val type: String,
    val name: String,
    @ColumnInfo(name = "holder_name") val holderName: String,
    @ColumnInfo(name = "last_four") val lastFour: String,
    val expiration: String,
    @ColumnInfo(name = "card_type") val cardType: String,
    val year: String,
    val balance: String,
    val number: String,
)
