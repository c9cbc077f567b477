/*
 * Serializable category record with optional id, name and nested subcategories.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

@Serializable
data class Category(
    var id: Int? = null,
    var name: String? = null,
    var subcategories: List<Subcategory>? = null
)
