package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A stored pass; the dates are ISO date-time strings and the program type its name. */
@Entity(tableName = "contract")
data class ContractEntity(
    @PrimaryKey val id: Long,
    @ColumnInfo(name = "client_id") val clientId: String,
    val name: String,
    val active: Boolean,
    @ColumnInfo(name = "expiration_date") val expirationDate: String,
    @ColumnInfo(name = "activated_date") val activatedDate: String,
    @ColumnInfo(name = "payment_date") val paymentDate: String,
    @ColumnInfo(name = "auto_pay") val autoPay: Boolean,
    @ColumnInfo(name = "visits_used") val visitsUsed: Int,
    @ColumnInfo(name = "visits_total") val visitsTotal: Int,
    @ColumnInfo(name = "visits_remaining") val visitsRemaining: Int,
    @ColumnInfo(name = "program_type") val programType: String,
    val description: String,
    val price: Double,
    val amount: Double,
)
