package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/**
 * This class represents a [PaginatedCollection] of items.
 *
 * @property data The data held by this page.
 * @property pageInfo Pagination metadata.
 */
@Serializable
data class PaginatedCollection<T>(
    val data: T? = null,
    private val pageInfo: PaginationMetadata? = null
)
