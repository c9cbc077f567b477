package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/**
 * This class represents [PaginationMetadata].
 *
 * @property hasNextPage Whether there are more pages after this one.
 * @property hasPreviousPage Whether there are pages before this one.
 * @property startCursor Start cursor of current page.
 * @property endCursor End cursor of current page.
 */
@Serializable
data class PaginationMetadata(
    private val hasNextPage: Boolean,
    private val hasPreviousPage: Boolean,
    private val startCursor: String?,
    private val endCursor: String?
)
