/*
 * A promotion group: its numeric id, its name and its description.
 */
package com.weldaza.fma.core.domain

data class WapPromoGroupEntity(
    val id: Int,
    val name: String,
    val description: String,
)
