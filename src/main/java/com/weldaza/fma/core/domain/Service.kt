package com.weldaza.fma.core.domain

import java.util.Date

/** A client's account with a service: when it was opened, its category and its name. */
data class Service(
    val id: Long,
    val dateCreated: Date,
    val serviceCategoryName: String,
    val serviceName: String,
)
