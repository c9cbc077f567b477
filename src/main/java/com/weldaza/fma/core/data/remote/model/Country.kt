package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/** A country as the locations API lists it. */
@Serializable
data class Country(val id: Int, val name: String? = null, val code: String? = null, val phoneCode: String? = null)
