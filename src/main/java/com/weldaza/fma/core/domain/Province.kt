package com.weldaza.fma.core.domain

/** A state or province of a country. */
data class Province(val id: Int, val name: String, val code: String)
