package com.weldaza.fma.core.domain

/**
 * The room or resource a class is held in.
 */
data class ClassResource(
    val id: Long,
    val name: String,
)
