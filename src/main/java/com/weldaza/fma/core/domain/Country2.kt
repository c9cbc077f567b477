/*
 * A country with its id, name and code, plus a phone dialing code when it has one.
 */
package com.weldaza.fma.core.domain

data class Country2(
    val id: Int,
    val name: String,
    val code: String,
    val phoneCode: String?,
)
