package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/** The standard id of one source id; [sourceKey] is a [StandardIdSourceKeys] key. */
@Serializable
data class StandardIdData(
    val sourceKey: String? = null,
    val sourceId: String? = null,
    val standardId: String? = null,
)
